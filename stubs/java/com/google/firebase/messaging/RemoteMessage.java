// Stand-in for Firebase Cloud Messaging: a push message, with its data map and optional
// notification part.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** {@code data} may be null (no data); {@code notification} may be null (data-only message). */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
