/*
 * Receives GCM broadcasts and hands them to the intent service named by the returned class string.
 */
package teldalio.moview.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
    @Override
	protected String getGCMIntentServiceClassName(Context context) {
        return "teldalio.moview.gcm.GCMService";
    }
}
