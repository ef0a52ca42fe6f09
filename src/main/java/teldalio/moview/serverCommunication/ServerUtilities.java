/*
 * Sends the device's registration id to the app server's /register or /unregister path through
 * JSONParser. After a successful answer it records with GCMRegistrar whether the server now holds
 * the id. The request runs synchronously, so these methods must be called off the main thread.
 */
package teldalio.moview.serverCommunication;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

import java.util.Hashtable;

import teldalio.moview.gcm.JSONParser;

public final class ServerUtilities {

    private static final String TAG = "ServerUtilities";

    /**
     * Registers the device's registration id on the app's server.
     */
    public static void register(Context context, String regId, int appVersion) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("regId", regId);
        // Sent as text, e.g. version 12 becomes "12".
        params.put("app_version", "" + appVersion);
        // If the request fails or the answer is not a success, the registered flag is left as it
        // was.
        if (post(CommonUtilities.SERVER_URL + "/register", params)) {
            GCMRegistrar.setRegisteredOnServer(context, true);
        }
    }

    /**
     * Removes the device's registration id from the app's server.
     */
    public static void unregister(Context context, String regId) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("regId", regId);
        if (post(CommonUtilities.SERVER_URL + "/unregister", params)) {
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
    }

    // true when the server answers {"success":1}
    private static boolean post(String url, Hashtable<String, String> params) {
        JSONObject json = new JSONParser().makeHttpRequest(url, "POST", params);
        Log.d(TAG, url + " answered " + json);
        // optInt gives 0 when "success" is missing, so a null, missing or different value all
        // count as failure.
        return json != null && json.optInt("success") == 1;
    }
}
