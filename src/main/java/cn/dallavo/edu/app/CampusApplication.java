/*
 * Initialises AccountUtils and then Fresco with the application context, once, when the
 * application object is created.
 */
package cn.dallavo.edu.app;

import android.app.Application;

import cn.dallavo.edu.app.util.AccountUtils;

import com.facebook.drawee.backends.pipeline.Fresco;

public class CampusApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AccountUtils.init(this);
        Fresco.initialize(this);
    }
}
