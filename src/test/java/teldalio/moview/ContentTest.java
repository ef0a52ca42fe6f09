package teldalio.moview;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The README's start command runs this: the app comes up listing the server's halls. */
    @Test
    public void firstLaunchLoadsTheServersContentAndListsTheHalls() throws Exception {
        MainActivity activity = TestSupport.launchLoaded("tz");
        System.out.println("Moview is up; drawer: " + Arrays.toString(MainActivity.DrawerList));
        assertEquals("Tanzania", MainActivity.DefaultCountry);
        assertEquals("Bongo Movies", MainActivity.hall_names[0]);
        assertEquals(MainActivity.DrawerList.length, MainActivity.mDrawerList.getAdapter().getCount());
    }
}
