/*
 * Before each activity's onCreate, a lifecycle hook rewires the activity's base context through
 * reflection on its non-public members. Every other callback is empty.
 */
package cn.dallavo.edu.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.facebook.soloader.SoLoader;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's Application for Robolectric: Fresco's SoLoader can't load native code on the JVM, and
 * an activity's base context gets the activity as its outer context (its layout inflater too), as
 * Android sets it before attaching the activity.
 */
public class TestCampusApplication extends CampusApplication {
    @Override
    public void onCreate() {
        // This is set before super.onCreate, so test mode is already on when the app's own
        // start-up runs.
        SoLoader.setInTestMode();
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // This hook runs before the activity's onCreate, so views inflated there already see
            // the rewired context.
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                Context base = activity.getBaseContext();
                // setOuterContext isn't public API, so it is reached through reflection.
                ReflectionHelpers.callInstanceMethod(base, "setOuterContext",
                        ReflectionHelpers.ClassParameter.from(Context.class, activity));
                // mServiceCache holds the services this base context has already created. Each
                // cached LayoutInflater is replaced by a clone bound to the activity; other
                // entries stay as they are.
                Object[] services = ReflectionHelpers.getField(base, "mServiceCache");
                for (int i = 0; i < services.length; i++) {
                    if (services[i] instanceof LayoutInflater) {
                        services[i] = ((LayoutInflater) services[i]).cloneInContext(activity);
                    }
                }
            }

            // The remaining callbacks have no work here.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
