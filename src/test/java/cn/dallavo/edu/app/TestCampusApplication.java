package cn.dallavo.edu.app;

import com.facebook.soloader.SoLoader;

/** The app's Application for Robolectric: Fresco's SoLoader can't load native code on the JVM. */
public class TestCampusApplication extends CampusApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
