// Stand-in for the OneSignal 3 SDK's OSNotificationPayload: a notification's payload.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    /**
     * Only additionalData is kept, though the SDK's payload also has title and body.
     */
    public JSONObject additionalData;
}
