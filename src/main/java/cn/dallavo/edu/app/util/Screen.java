package cn.dallavo.edu.app.util;

import android.content.Context;

public class Screen {

    /**
     * The display's height in pixels.
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
