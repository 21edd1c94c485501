package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the share SDK's entry point, which no registry serves: sharing goes through
 * Android's own share chooser (see OnekeyShare), so there is nothing to set up.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
