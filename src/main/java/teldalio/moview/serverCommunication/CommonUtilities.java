package teldalio.moview.serverCommunication;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    // The app's server, which keeps the registration ids of the devices.
    public static final String SERVER_URL = "http://www.content-server.example";

    /**
     * Tells MainActivity about a message from the server.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent("com.mschedule.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
