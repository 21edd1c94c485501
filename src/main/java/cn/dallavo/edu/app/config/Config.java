package cn.dallavo.edu.app.config;

import android.text.TextUtils;

/**
 * Where the campus API lives. The system property api.host overrides the default.
 */
public class Config {
    public static final String DEFAULT_API_HOST = "http://localhost:8080";

    public static String getApiHost() {
        return System.getProperty("api.host", DEFAULT_API_HOST);
    }

    /**
     * path [+ "/" + segments] + "?" + params joined by "&".
     */
    public static String getUrl(String path, String segments, String[] params) {
        StringBuilder url = new StringBuilder(path);
        if (!TextUtils.isEmpty(segments)) {
            url.append('/').append(segments);
        }
        if (params != null && params.length > 0) {
            url.append('?').append(TextUtils.join("&", params));
        }
        return url.toString();
    }
}
