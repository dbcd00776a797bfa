// Stand-in for the OneSignal 3 SDK's OSNotificationOpenResult: an opened notification.
package com.onesignal;

public class OSNotificationOpenResult {
    /**
     * There is no action field, which the SDK's class also has.
     */
    public OSNotification notification;
}
