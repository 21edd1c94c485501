/*
 * Base class for the server-backed Robolectric tests. Each test gets its own CampusServer, whose
 * address is published as the api.host system property. After the test, the shared Volley queue
 * and the server are stopped and the property is cleared. Tests call signIn and forgetToken to
 * swap the stored token mid-test, and waitFor to drive the main looper while background requests
 * finish.
 */
package cn.dallavo.edu.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import campus.stub.CampusServer;
import cn.dallavo.edu.app.data.model.TokenInfo;
import cn.dallavo.edu.app.util.AccountUtils;
import cn.dallavo.edu.app.util.VolleyHelper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Starts the stub server with the seed catalogue on a free port and signs in as user 1001. */
public abstract class AppTestBase {
    protected CampusServer server;

    @Before
    public void startServer() throws Exception {
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        server = new CampusServer(Files.newBufferedReader(Paths.get("stubs/server/campus.json"), StandardCharsets.UTF_8));
        server.start(0);
        System.setProperty("api.host", server.host());
        signIn("1001");
    }

    @After
    public void stopServer() {
        // The queue is stopped before the server, so no queued request is dispatched to a server
        // that is gone.
        VolleyHelper.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().stop();
        server.stop();
        System.clearProperty("api.host");
    }

    protected TokenInfo signIn(String user) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.host() + "/oauth/token").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            // This is a form-encoded password grant with the fixed password secret.
            out.write(("grant_type=password&username=" + user + "&password=secret").getBytes(StandardCharsets.UTF_8));
        }
        TokenInfo token = new Gson().fromJson(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8), TokenInfo.class);
        AccountUtils.saveAuthToken(token);
        return token;
    }

    /** Makes the calls that follow fail: the server doesn't know the saved token until the next signIn. */
    protected void forgetToken() throws Exception {
        TokenInfo token = signIn("1001");
        // Only the access token is replaced; the other fields keep the values the server just
        // issued.
        token.accessToken = "forgotten";
        AccountUtils.saveAuthToken(token);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Each idle runs main-thread callbacks, such as request responses, posted since the
            // last pass. The sleep gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds drains callbacks queued at that moment, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
