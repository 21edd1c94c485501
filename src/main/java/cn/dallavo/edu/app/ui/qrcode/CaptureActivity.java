package cn.dallavo.edu.app.ui.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dallavo.edu.app.config.Config;
import cn.dallavo.edu.app.util.AuthedStringRequest;
import cn.dallavo.edu.app.util.VolleyHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.Result;
import com.renvirel.android.open.feed.util.LogUtils;

import java.io.ByteArrayOutputStream;

public final class CaptureActivity extends com.renvirel.android.open.qrcode.CaptureActivity {

    @Override
    public void onHandleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        super.onHandleDecode(rawResult, barcode, scaleFactor);

        // Put up our own UI for how to handle the decoded contents.
        Bundle bundle = new Bundle();
        String result = rawResult.getText();
        // The prefix test is case-sensitive and exact, so text starting with any other scheme goes
        // to the final else branch.
        if (result.startsWith("http://")) {
            // Both conditions must hold: a "tiup" link on a different host is opened as an
            // ordinary web link instead of being sent with the authenticated request.
            if (result.contains("tiup") && isApiHost(result)) {
                final String url = result;
                AuthedStringRequest authedStringRequest=new AuthedStringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            LogUtils.d(url + response);
                            // A reply that is not a JSON object, or lacks any of "code", "msg" or
                            // "aname", throws here and ends up in the catch below as an
                            // unsupported-format message.
                            JsonObject object = new JsonParser().parse(response).getAsJsonObject();
                            int resultCode = object.get("code").getAsInt();
                            String serviceMsg = object.get("msg").getAsString();
                            String aName = object.get("aname").getAsString();

                            // An empty message is turned into an exception so it takes the same
                            // failure path as a malformed reply.
                            if (!TextUtils.isEmpty(serviceMsg)) {
                                String code = "签到" + aName + "活动结果: " + serviceMsg;
                                Intent intent = MessageActivity.makeIntent(
                                        CaptureActivity.this, serviceMsg, resultCode == 0);
                                startActivity(intent);
                                finish();
                            } else {
                                throw new Exception("错误");
                            }
                        } catch (Exception e) {
                            Intent intent = MessageActivity.makeIntent(
                                    CaptureActivity.this, "不支持该二维码格式", false);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the activity stays open and only a toast is shown,
                        // so the user remains on the scanner.
                        Toast.makeText(CaptureActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
                // Lets Volley keep this response in its cache.
                authedStringRequest.setShouldCache(true);
                VolleyHelper.getInstance(this).addToRequestQueue(authedStringRequest);
            } else {
                // startActivity throws if no installed app can handle the URI, and the catch then
                // falls back to showing the raw text.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                    startActivity(intent);
                    this.finish();
                } catch (Exception e) {
                    bundle.putString("result", rawResult.getText());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    barcode.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    startActivity(new Intent(this, ResultActivity.class).putExtras(bundle));
                }
            }
        } else {
            bundle.putString("result", rawResult.getText());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            barcode.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            startActivity(new Intent(this, ResultActivity.class).putExtras(bundle));
        }
    }

    private static boolean isApiHost(String url) {
        String host = Uri.parse(url).getHost();
        String apiHost = Uri.parse(Config.getApiHost()).getHost();
        return host != null && apiHost != null && host.equalsIgnoreCase(apiHost);
    }
}
