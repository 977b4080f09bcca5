/* Stand-in for the push service's RemoteMessage: sender, data payload and notification body. */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** notification null means the message has no notification payload. */
    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Holds only a body, where the library's Notification also gives title, icon and more.
     */
    public static final class Notification {
        private final String body;

        /** body null is a notification payload without a body, such as one with only a title. */
        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
