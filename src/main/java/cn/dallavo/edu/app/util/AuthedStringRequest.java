package cn.dallavo.edu.app.util;

import cn.dallavo.edu.app.data.model.TokenInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A StringRequest that sends the signed-in user's token as "Authorization: Bearer …". Headers are
 * built on Volley's network thread, so an expired token is refreshed there first.
 */
public class AuthedStringRequest extends StringRequest {

    public AuthedStringRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        TokenInfo token = AccountUtils.getAuthToken();
        if (token != null) {
            headers.put("Authorization", "Bearer " + token.accessToken);
        }
        return headers;
    }
}
