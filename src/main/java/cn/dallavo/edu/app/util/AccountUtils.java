/*
 * Stores the token as JSON under one key in a private preferences file, after stamping it with an
 * absolute expiry. init must run before any other call, since every method reads preferences
 * through the stored context. All public methods lock the class, so a save and a refresh never
 * interleave. Concurrent callers of getAuthToken wait for one refresh; later callers then read the
 * fresh token instead of posting their own.
 */
package cn.dallavo.edu.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import cn.dallavo.edu.app.config.Config;
import cn.dallavo.edu.app.data.model.TokenInfo;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the signed-in user's token in the app's preferences. The sign-in stores it with
 * saveAuthToken; getAuthToken refreshes an expired one at /oauth/token.
 */
public class AccountUtils {
    private static final String TAG = "AccountUtils";
    private static final String PREFS = "account";
    private static final String KEY_TOKEN = "token";
    /**
     * The application context, so holding it in a static field keeps no activity alive.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void saveAuthToken(TokenInfo token) {
        // expiresIn is taken as seconds. For example, 7200 saved at time T expires at T +
        // 7,200,000 ms.
        token.expiresAt = System.currentTimeMillis() + token.expiresIn * 1000;
        // commit writes synchronously, so the token is stored before this returns.
        prefs().edit().putString(KEY_TOKEN, new Gson().toJson(token)).commit();
    }

    /**
     * The stored token, expired or not; null when nobody has signed in.
     */
    public static synchronized TokenInfo getAuthTokenWithOutRefresh() {
        String json = prefs().getString(KEY_TOKEN, null);
        return json == null ? null : new Gson().fromJson(json, TokenInfo.class);
    }

    /**
     * Blocking, so call it off the main thread: the stored token, refreshed first when expired.
     */
    public static synchronized TokenInfo getAuthToken() {
        TokenInfo token = getAuthTokenWithOutRefresh();
        // No stored token means nothing to refresh. A token still before its expiry is returned as
        // it is.
        if (token == null || System.currentTimeMillis() < token.expiresAt) {
            return token;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(Config.getApiHost() + "/oauth/token").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                // The refresh token is URL-encoded for the form body.
                out.write(("grant_type=refresh_token&refresh_token=" + Uri.encode(token.refreshToken)).getBytes("UTF-8"));
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                    TokenInfo fresh = new Gson().fromJson(in, TokenInfo.class);
                    // The fresh token gets a new expiry counted from now. saveAuthToken re-enters
                    // the class lock that this thread already holds.
                    saveAuthToken(fresh);
                    return fresh;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "refresh failed", e);
        }
        // Reached on a status other than 200 or on any network or parse failure. The caller then
        // gets the old, expired token.
        return token;
    }
}
