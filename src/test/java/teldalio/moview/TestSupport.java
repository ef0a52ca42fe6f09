package teldalio.moview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Starts MainActivity as the launcher does and waits for the work it hands to other threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper's tasks until the condition holds; fails after 20 seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /** Starts MainActivity from the launcher intent on a network of the given country code. */
    public static ActivityController<MainActivity> launch(String networkCountry) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso(networkCountry);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("teldalio.moview", "teldalio.moview.MainActivity");
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Launches and waits until the content loaded from the server lists the country's halls. */
    public static MainActivity launchLoaded(String networkCountry) throws Exception {
        final MainActivity activity = launch(networkCountry).get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"".equals(MainActivity.DefaultCountry) && MainActivity.mDrawerList.getAdapter() != null
                        && MainActivity.mDrawerList.getAdapter().getCount() > 4 && MainActivity.mViewPager.getAdapter() != null;
            }
        });
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
