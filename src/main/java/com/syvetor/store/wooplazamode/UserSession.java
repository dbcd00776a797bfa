/*
 * Keeps the logged-in customer's id and profile JSON in a private preferences store shared by one
 * instance per application. getInstance swaps the instance whenever the application context
 * changes, so every caller reads and writes the same preferences. Logged-in state is only the
 * presence of the id key, whatever number it holds.
 */
package com.syvetor.store.wooplazamode;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CUSTOMER_JSON = "customer_json";
    private static UserSession sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private UserSession(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    public static synchronized UserSession getInstance(Context context) {
        // One session per application (a test host creates a new application for each test).
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new UserSession(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * True for any stored id, including 0; only the key's presence counts.
     */
    public boolean userIsLoggedIn() {
        return mPreferences.contains(KEY_USER_ID);
    }

    public void setUserId(int userId) {
        mPreferences.edit().putInt(KEY_USER_ID, userId).apply();
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not valid JSON, so
     * callers cannot tell the two apart.
     */
    public JSONObject getCustomerJson() {
        String json = mPreferences.getString(KEY_CUSTOMER_JSON, null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.e("UserSession", e.getMessage(), e);
            return null;
        }
    }

    public void setCustomerJson(JSONObject customerJson) {
        // Passing null stores a null string, which SharedPreferences treats as removing the key;
        // apply updates memory at once and writes to disk in the background.
        mPreferences.edit().putString(KEY_CUSTOMER_JSON, customerJson != null ? customerJson.toString() : null).apply();
    }
}
