/*
 * start() works in order. It resolves the package's launcher activities and picks one by exact
 * class name. It builds that activity through Robolectric's full create-start-resume setup and
 * idles the main looper for a fixed time. Then it prints and draws the decor view. printTexts
 * recurses over the view tree to collect the visible texts.
 */
package cn.dallavo.edu.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dallavo.edu.app.ui.activitylist.IManagedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start, with Robolectric as its host (not part of the test run; README says how to run
 * it): the stub server with the seed catalogue, a sign-in, then the launcher activity started from
 * its MAIN/LAUNCHER intent as a home screen would. It prints the texts on screen and writes
 * target/app-start.png. -Dapp.launcher=CLASS picks another launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String wanted = System.getProperty("app.launcher", IManagedActivity.class.getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Every entry is printed, so a wrong app.launcher value can be corrected from the output.
        // Only an exact class-name match sets the component.
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
            System.out.println("launcher entry: " + entry.activityInfo.name);
            if (entry.activityInfo.name.equals(wanted)) {
                launch.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            }
        }
        if (launch.getComponent() == null) {
            throw new IllegalArgumentException("no launcher activity " + wanted);
        }
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(wanted).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // The loop runs 60 passes of 50 ms looper time plus 50 ms of real sleep. That gives 3 s of
        // simulated main-thread time and about 3 s of wall time for network replies.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        printTexts(screen);
        // At 360 x 640 dp and xhdpi (density 2), the window is 720 x 1280 pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory. The target folder must already exist, or
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * This is a depth-first walk that skips any subtree that isn't shown. Button and EditText are
     * TextViews, so their texts print too.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
