/*
 * Robolectric tests for the QR-code screens. A zxing QRCodeReader decodes the bitmap an ImageView
 * shows, so the tests check the encoded text and not just that an image exists. They cover the
 * generator screen and its missing-extra case, and the success and failure images of the message
 * screen. They also cover the two sign-in entries in the event manager and the organizer's sign-in
 * code. That code's tips count down once a second, and the code reloads after thirty seconds but
 * not once the screen has been left.
 */
package cn.dallavo.edu.app.ui.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallavo.edu.app.AppTestBase;
import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.detail.BandSignActivity;
import cn.dallavo.edu.app.ui.detail.DetailQrcodeActivity;
import cn.dallavo.edu.app.ui.detail.EventManageActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvirel.android.open.qrcode.EncodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CodesTest extends AppTestBase {

    /**
     * Copies the bitmap's ARGB pixels into an RGBLuminanceSource, binarizes them and reads the
     * result as a pure barcode, that is, a code that fills the image unrotated. It throws when no
     * code is found, and decodeQuietly turns that into null.
     */
    static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void generateShowsTheCodeOfItsExtra() throws Exception {
        GenerateActivity generate = Robolectric.buildActivity(GenerateActivity.class,
                new Intent().putExtra("result", "校园活动 aid=7")).setup().get();
        ImageView image = (ImageView) generate.findViewById(R.id.about_us);
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertEquals("校园活动 aid=7", decode(image));
        assertEquals(View.GONE, generate.findViewById(R.id.loading).getVisibility());

        // Without the result extra, the screen finishes at once and shows a toast. An empty text
        // makes createQRImage return null.
        assertTrue(Robolectric.buildActivity(GenerateActivity.class).setup().get().isFinishing());
        assertEquals("未能二维码信息相关信息", ShadowToast.getTextOfLatestToast());
        assertNull(EncodeUtils.createQRImage("", 100, 100, null, 50));
    }

    @Test
    public void messageShowsFailureImageOnlyOnFailure() {
        MessageActivity ok = Robolectric.buildActivity(MessageActivity.class,
                MessageActivity.makeIntent(RuntimeEnvironment.getApplication(), "签到成功", true)).setup().get();
        assertEquals("签到成功", ((TextView) ok.findViewById(R.id.text)).getText().toString());
        assertEquals(R.drawable.scan_success, shadowOf(((ImageView) ok.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        MessageActivity failed = Robolectric.buildActivity(MessageActivity.class,
                MessageActivity.makeIntent(RuntimeEnvironment.getApplication(), "签到码已过期", false)).setup().get();
        assertEquals(R.drawable.scan_failed_, shadowOf(((ImageView) failed.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void manageOpensBothSignInScreens() {
        EventManageActivity manage = Robolectric.buildActivity(EventManageActivity.class,
                EventManageActivity.makeIntent("1001", "1", RuntimeEnvironment.getApplication())).setup().get();
        PreferenceFragment prefs = (PreferenceFragment) manage.getFragmentManager().findFragmentById(R.id.activityManager_container);
        Preference sign = prefs.findPreference("qrcode_sign");
        // The listeners are invoked directly. qrcode_sign must start BandSignActivity with oid
        // "1", and qrcode must start DetailQrcodeActivity.
        sign.getOnPreferenceClickListener().onPreferenceClick(sign);
        Intent band = shadowOf(manage).getNextStartedActivity();
        assertEquals(BandSignActivity.class.getName(), band.getComponent().getClassName());
        assertEquals("1", band.getStringExtra("extra_oid"));
        Preference code = prefs.findPreference("qrcode");
        code.getOnPreferenceClickListener().onPreferenceClick(code);
        assertEquals(DetailQrcodeActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());

        // An empty activity id ends the screen during setup with a toast.
        assertTrue(Robolectric.buildActivity(EventManageActivity.class,
                EventManageActivity.makeIntent("1001", "", RuntimeEnvironment.getApplication())).setup().get().isFinishing());
        assertEquals("无法获取活动ID,请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInCodeCountsDownAndReloads() throws Exception {
        DetailQrcodeActivity qr = Robolectric.buildActivity(DetailQrcodeActivity.class,
                DetailQrcodeActivity.makeIntent("1001", "1", RuntimeEnvironment.getApplication())).setup().get();
        ImageView image = (ImageView) qr.findViewById(R.id.image);
        TextView tips = (TextView) qr.findViewById(R.id.tips);
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        String first = decode(image);
        // The code holds a tiupSignin URL on the test server for aid 1, with a code parameter.
        assertTrue(first.startsWith(server.host() + "/mobile/v1/campus/tiupSignin?aid=1&code="));
        assertEquals("30秒后自动刷新", tips.getText().toString());
        // Idling the main looper for one second moves the countdown from 30 to 29.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("29秒后自动刷新", tips.getText().toString());

        // Thirty more seconds bring the countdown to zero. The test waits for the reload by
        // decoding until the picture differs, and decodeQuietly lets a half-updated image simply
        // retry.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor(() -> image.getVisibility() == View.VISIBLE && !first.equals(decodeQuietly(image)));

        // Left while its code is on the way, the screen starts no countdown.
        long answered = codeAnswers();
        TextView leftTips;
        // The count of code answers is taken before this block. The screen is then built and
        // destroyed while this thread holds the server's monitor, and the test counts on the
        // code's answer being logged only after destroy.
        synchronized (server) {
            ActivityController<DetailQrcodeActivity> left = Robolectric.buildActivity(DetailQrcodeActivity.class,
                    DetailQrcodeActivity.makeIntent("1001", "1", RuntimeEnvironment.getApplication())).setup();
            leftTips = (TextView) left.get().findViewById(R.id.tips);
            left.pause().stop().destroy();
        }
        waitFor(() -> codeAnswers() > answered);
        // Had a countdown started, one second would have changed the tips. Instead they keep their
        // first text.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("扫描二维码", leftTips.getText().toString());
    }

    /**
     * Counts log lines under tag campus that mention signinurl. The count only grows, so a higher
     * value means a new answer has arrived.
     */
    static long codeAnswers() {
        return ShadowLog.getLogsForTag("campus").stream().filter(log -> log.msg.contains("signinurl")).count();
    }

    /**
     * Returns null on any decode failure, so a polling predicate keeps waiting instead of
     * throwing.
     */
    static String decodeQuietly(ImageView image) {
        try {
            return decode(image);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void signInCodeIsOnlyForAdminsAndFailuresShow() throws Exception {
        // Two passes, one signed in as 1002 and one with no token. Each must end with the loading
        // text showing the failure message.
        for (boolean admin : new boolean[]{false, true}) {
            if (admin) {
                forgetToken();
            } else {
                signIn("1002");
            }
            DetailQrcodeActivity qr = Robolectric.buildActivity(DetailQrcodeActivity.class,
                    DetailQrcodeActivity.makeIntent("1001", "1", RuntimeEnvironment.getApplication())).setup().get();
            TextView loading = (TextView) qr.findViewById(R.id.loading);
            waitFor(() -> "获取二维码失败,请重新尝试".equals(loading.getText().toString()));
        }
    }
}
