package com.ds.dsll.stub.server;

import java.util.ArrayList;
import java.util.List;

import static com.ds.dsll.stub.server.AccountApi.roomJson;
import static com.ds.dsll.stub.server.CloudServer.ok;

/**
 * Stand-in for the app's cloud server: the room list of the older room-management screens (old.activity.RoomManagementActivity),
 * which asks for the rooms of every home of the signed-in user ("uid") in one call.
 */
final class RoomListApi {
    private RoomListApi() {
    }

    static void register(CloudServer cloud) {
        CloudData d = cloud.data;
        cloud.route("/api/app/room/queryList", call -> {
            CloudData.User user = call.requireUser();
            List<Object> list = new ArrayList<>();
            for (CloudData.Home home : d.homesOf(user)) {
                for (CloudData.Room r : d.rooms.values()) {
                    if (r.homeId == home.homeId) list.add(roomJson(d, r));
                }
            }
            return ok(list);
        });
    }
}
