// Stand-in for the OneSignal 3 SDK: keeps the opened-notification handler and a device id;
// openNotification plays the push service's part.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static NotificationOpenedHandler sOpenedHandler;
    private static String sUserId;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private NotificationOpenedHandler mHandler;

        Builder(Context context) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mHandler = handler;
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                sOpenedHandler = mHandler;
                // The user id is a random UUID kept in local preferences, unlike the SDK, which
                // gets its player id from OneSignal's servers.
                SharedPreferences prefs = mContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
                sUserId = prefs.getString("user_id", null);
                if (sUserId == null) {
                    sUserId = UUID.randomUUID().toString();
                    prefs.edit().putString("user_id", sUserId).apply();
                }
            }
        }
    }

    /**
     * Calls back at once on the caller's thread with a null registration id, unlike the SDK, which
     * may answer later and passes the push token.
     */
    public static void idsAvailable(IdsAvailableHandler handler) {
        // init() made the id once.
        handler.idsAvailable(sUserId, null);
    }

    public static void openNotification(JSONObject additionalData) {
        NotificationOpenedHandler handler = sOpenedHandler;
        if (handler == null) return;
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        handler.notificationOpened(result);
    }
}
