package teldalio.moview;

import android.app.Activity;
import android.content.Context;
import android.view.Window;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the app's open windows and which of them has focus. Activities add their window when
 * created (adding it again changes nothing), remove it when destroyed and mark it focused when
 * resumed.
 */
public class ViewServer {

    private static ViewServer sServer;

    private final Set<Window> mWindows = new HashSet<>();
    private Window mFocusedWindow;

    public static ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
        }
        return sServer;
    }

    public void addWindow(Activity activity) {
        mWindows.add(activity.getWindow());
    }

    public void removeWindow(Activity activity) {
        Window window = activity.getWindow();
        mWindows.remove(window);
        if (window == mFocusedWindow) {
            mFocusedWindow = null;
        }
    }

    public void setFocusedWindow(Activity activity) {
        mFocusedWindow = activity.getWindow();
    }
}
