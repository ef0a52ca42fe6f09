/*
 * Launches MainActivity from the launcher intent with no server running and an empty database, and
 * checks only that the navigation drawer is open and the activity is still alive.
 */
package teldalio.moview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** First run: an empty database and no server answering; the drawer opens and nothing crashes. */
    @Test
    public void launcherStartsMainActivityWithTheDrawerOpen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("teldalio.moview", "teldalio.moview.MainActivity");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        // Gives work handed to other threads time to finish before the main looper runs whatever
        // it posted back.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View left = activity.findViewById(R.id.left_drawer);
        assertTrue(drawer.isDrawerOpen(left));
        assertFalse(activity.isDestroyed());
    }
}
