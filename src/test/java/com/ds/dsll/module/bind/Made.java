package com.ds.dsll.module.bind;

import com.ds.dsll.stub.server.BindApi;
import com.ds.dsll.stub.server.CloudServer;
import com.google.gson.JsonObject;

import java.io.IOException;

/** Devices the factory made, known to the cloud stand-in by their codes. */
final class Made {
    private Made() {
    }

    static JsonObject device(String productNo, String productName, String mac, String sn, String p2pid) throws IOException {
        JsonObject d = new JsonObject();
        d.addProperty("productNo", productNo);
        d.addProperty("productName", productName);
        d.addProperty("name", productName);
        d.addProperty("mac", mac);
        d.addProperty("sn", sn);
        // The display name starts as the product name, and identify repeats the serial number.
        d.addProperty("identify", sn);
        d.addProperty("p2pid", p2pid);
        // The tests read the device's id from what make returns, because the record built here has
        // no id.
        return BindApi.of(CloudServer.shared()).make(d);
    }
}
