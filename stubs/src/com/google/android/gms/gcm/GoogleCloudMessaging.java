// Stand-in for Google Cloud Messaging: push is not rebuilt; registration fails as with no push service, messages are typed from their intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** There is no push service here to register with. */
    public String register(String... senderIds) throws IOException {
        // Always fails here, even with sender IDs given, whereas the library returns a
        // registration ID once Play services can register.
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    /** The intent's message type; an intent that names none is an ordinary message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
