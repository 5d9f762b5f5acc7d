// Stand-in for Google's Firebase Messaging client, which needs Google's push servers.
// A push is a data map, built locally so it can be delivered to the service.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
