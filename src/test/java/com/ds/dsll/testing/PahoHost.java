package com.ds.dsll.testing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The host's part for Paho's client service (declared in the manifest), which Robolectric does not bind by itself:
 * the login's MQTT connect (InitTask) binds it. With no broker reachable the connect fails, as on a phone offline.
 */
public final class PahoHost {
    private PahoHost() {
    }

    public static void hostMqttService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MqttService.class);
        MqttService service = Robolectric.buildService(MqttService.class, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(intent));
    }
}
