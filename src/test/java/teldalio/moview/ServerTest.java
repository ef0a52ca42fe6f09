package teldalio.moview;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Method;

import stubserver.StubServer;

/** Runs each test against a fresh stand-in server, with Glide's shared loads cleared. */
public abstract class ServerTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // A Glide load cut short by an earlier test stays pending under its key and holds up the same load here.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        server = StubServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }
}
