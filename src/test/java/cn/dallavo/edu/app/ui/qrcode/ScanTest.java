/*
 * Robolectric tests of the scanning screens, feeding camera frames by hand. frame draws a QR code
 * into a synthetic NV21 preview frame, and startPreview fires the preview surface's callbacks and
 * returns the scanner's camera. deliver hands one frame to the one-shot preview callback and waits
 * until the scanner either acts or asks for another frame. scan repeats this with smaller and
 * alternately blurred codes until the scanner acts. The tests cover plain text, sign-in links
 * fetched from the test server, expired codes, other links and vCard band sign-in.
 */
package cn.dallavo.edu.app.ui.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dallavo.edu.app.AppTestBase;
import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.detail.BandSignActivity;

import com.google.gson.JsonParser;
import com.renvirel.android.open.qrcode.EncodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestBase {

    @Before
    public void grantCamera() {
        // Granted before each test so the scanners may open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * An NV21 frame of the camera's preview size with the text's QR code in its corner (blank for
     * null); later attempts show it smaller, every other one blurred, as a hand-held camera would.
     * zxing misses some perfectly sharp synthetic codes, which a camera never delivers.
     */
    static byte[] frame(Camera camera, String text, int attempt) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        // NV21 holds a full luminance plane followed by interleaved chroma at quarter resolution,
        // which adds half as many bytes again. For example, a 640 by 480 preview needs 307200 +
        // 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        // Luminance is set to white, and every chroma byte is set to 128, the neutral value, so a
        // blank frame is plain white.
        Arrays.fill(nv21, width * size.height, nv21.length, (byte) 128);
        if (text != null) {
            // For a 640 by 480 preview the code side is 160 on the first attempt and 152 on the
            // next, shrinking by 8 per attempt.
            int side = Math.min(width, size.height) / 3 - 8 * attempt;
            Bitmap qr = EncodeUtils.createQRImage(text, side, side, null, 50);
            int[] pixels = new int[side * side];
            qr.getPixels(pixels, 0, side, 0, 0, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only the low byte, the blue channel, is kept, which for a black and white
                    // code equals its grey level. The code sits in the top-left corner.
                    nv21[y * width + x] = (byte) (pixels[y * side + x] & 0xFF);
                }
            }
            // The blur reads from this copy so that pixels already averaged do not feed into their
            // neighbours.
            byte[] sharp = nv21.clone();
            // On odd attempts only, each interior pixel of the whole plane becomes the mean of its
            // 3 by 3 neighbourhood. The border rows and columns stay as they are.
            for (int y = 1; attempt % 2 == 1 && y < size.height - 1; y++) {
                for (int x = 1; x < width - 1; x++) {
                    int sum = 0;
                    for (int i = -1; i <= 1; i++) {
                        sum += (sharp[(y + i) * width + x - 1] & 0xFF) + (sharp[(y + i) * width + x] & 0xFF)
                                + (sharp[(y + i) * width + x + 1] & 0xFF);
                    }
                    nv21[y * width + x] = (byte) (sum / 9);
                }
            }
        }
        return nv21;
    }

    /** Starts the scanner, lets its preview surface appear and returns its camera. */
    static Camera startPreview(Activity scanner) {
        // The scanner's content view is the SurfaceView. Robolectric never creates its surface, so
        // each registered callback is told by hand, and the camera is then read from the scanner's
        // private field.
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return ReflectionHelpers.getField(scanner, "camera");
    }

    static boolean done(Activity scanner) {
        // Any of these counts as the scanner having acted: finishing, starting an activity or
        // showing any toast. A toast from earlier in the same test counts too.
        return scanner.isFinishing() || shadowOf(scanner).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null;
    }

    /** Delivers one frame for the scanner's one-shot request; true when it asked for the next. */
    static boolean deliver(Activity scanner, Camera camera, byte[] frame) throws Exception {
        shadowOf(camera).invokePreviewCallback(frame);
        camera.setOneShotPreviewCallback(null); // a real camera drops a one-shot callback once used
        // The wait ends when the scanner acts or registers a new preview callback, which is read
        // from the shadow's private field. A true result therefore means the scanner asked for
        // another frame.
        waitFor(() -> done(scanner) || ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);
        return !done(scanner);
    }

    /** Shows the text's code to the scanner until it has acted on it. */
    static <T extends Activity> T scan(ActivityController<T> controller, String text) throws Exception {
        T scanner = controller.setup().get();
        Camera camera = startPreview(scanner);
        // Attempt n draws the n-th variant of the code. The assertion fails the test if eight
        // retries were not enough.
        for (int attempt = 0; deliver(scanner, camera, frame(camera, text, attempt)); attempt++) {
            assertTrue("not decoded: " + text, attempt < 8);
        }
        return scanner;
    }

    private static ActivityController<CaptureActivity> capture() {
        return Robolectric.buildActivity(CaptureActivity.class);
    }

    private String signinUrl() throws Exception {
        // Fetches a sign-in code straight from the server as organizer 1001, with that user's
        // token in the Authorization header, and returns data.signinurl.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.host()
                + "/mobile/v1/campus/getSigninCode?aid=1").openConnection();
        conn.setRequestProperty("Authorization", "Bearer " + signIn("1001").accessToken);
        return JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").get("signinurl").getAsString();
    }

    @Test
    public void aFailedFrameAsksForTheNextAndTheCameraIsReleased() throws Exception {
        ActivityController<CaptureActivity> controller = capture().setup();
        Camera camera = startPreview(controller.get());
        // A blank frame is not decoded, so the scanner asks again. The second frame is decoded,
        // and its text goes out as the result extra.
        assertTrue(deliver(controller.get(), camera, frame(camera, null, 0)));
        assertFalse(deliver(controller.get(), camera, frame(camera, "第二帧", 0)));
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("第二帧", result.getStringExtra("result"));

        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("第二帧", ((TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

        // Pausing must release the camera.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aSignInLinkSignsTheScannerIn() throws Exception {
        String url = signinUrl();
        // The link was fetched as the organizer, but the scan itself is done as user 1002, who
        // then appears in signedin.
        signIn("1002");
        CaptureActivity scanner = scan(capture(), url);
        waitFor(scanner::isFinishing);
        Intent message = shadowOf(scanner).getNextStartedActivity();
        assertEquals("签到成功", message.getStringExtra("text"));
        assertTrue(message.getBooleanExtra("success", false));
        assertTrue(server.activity("1").getAsJsonArray("signedin").toString().contains("1002"));
    }

    @Test
    public void anExpiredSignInCodeFails() throws Exception {
        // With a zero-second lifetime and 20 ms of sleep, the fetched code is already past its
        // expiry when it is scanned.
        server.setSigninSeconds(0);
        String url = signinUrl();
        Thread.sleep(20);
        CaptureActivity scanner = scan(capture(), url);
        waitFor(scanner::isFinishing);
        Intent message = shadowOf(scanner).getNextStartedActivity();
        assertEquals("签到码已过期", message.getStringExtra("text"));
        assertFalse(message.getBooleanExtra("success", true));
    }

    @Test
    public void otherLinksOpenInAViewer() throws Exception {
        // A link that is not a sign-in link is passed unchanged to an ACTION_VIEW intent, and the
        // scanner finishes.
        CaptureActivity scanner = scan(capture(), "http://campus.example/tiup?x=1");
        Intent view = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://campus.example/tiup?x=1", view.getDataString());
        assertTrue(scanner.isFinishing());
    }

    private ActivityController<BandSignActivity> bandSign(String ouid, String oid) {
        return Robolectric.buildActivity(BandSignActivity.class,
                BandSignActivity.makeIntent(ouid, oid, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void bandSignSignsTheScannedVcardIn() throws Exception {
        // The UID line contains spaces and the lines end in CRLF, yet 1002 is recorded, so the UID
        // is read with the spaces removed.
        BandSignActivity scanner = scan(bandSign("1001", "1"), "BEGIN:VCARD\r\nFN:李华\r\nUID: 10 02\r\nEND:VCARD");
        waitFor(scanner::isFinishing);
        Intent message = shadowOf(scanner).getNextStartedActivity();
        assertEquals("签到成功", message.getStringExtra("text"));
        assertTrue(server.activity("1").getAsJsonArray("signedin").toString().contains("1002"));

        // UID 1003 is refused with a failure message.
        scanner = scan(bandSign("1001", "1"), "BEGIN:VCARD\nUID:1003\nEND:VCARD");
        waitFor(scanner::isFinishing);
        message = shadowOf(scanner).getNextStartedActivity();
        assertEquals("未报名该活动", message.getStringExtra("text"));
        assertFalse(message.getBooleanExtra("success", true));
    }

    @Test
    public void bandSignRefusesCodesWithoutUidAndIntentsWithoutIds() throws Exception {
        BandSignActivity scanner = scan(bandSign("1001", "1"), "BEGIN:VCARD\nFN:李华\nEND:VCARD");
        assertEquals("不支持该形式的二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());

        // Resetting the toasts stops the earlier one from satisfying the next assertion. A null
        // oid finishes the screen during setup with a toast.
        ShadowToast.reset();
        assertTrue(bandSign("1001", null).setup().get().isFinishing());
        assertEquals("无法获取活动ID,请重试", ShadowToast.getTextOfLatestToast());
    }
}
