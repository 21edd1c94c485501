/*
 * Scans QR codes to sign a user in to an activity. It is started through makeIntent with an owner
 * uid and an activity id, and each decoded text is searched for a vCard-style UID line. A found
 * UID is sent with the activity id to the signinByUid endpoint. The server's msg and code are
 * shown through MessageActivity, where code 0 marks success. A missing UID, a parse failure, an
 * empty msg or a network error shows a toast instead, and every one of these outcomes finishes the
 * screen.
 */
package cn.dallavo.edu.app.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dallavo.edu.app.config.Config;
import cn.dallavo.edu.app.data.model.ServerResponse;
import cn.dallavo.edu.app.ui.feed.FeedFragment;
import cn.dallavo.edu.app.ui.qrcode.MessageActivity;
import cn.dallavo.edu.app.util.AuthedStringRequest;
import cn.dallavo.edu.app.util.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.renvirel.android.open.feed.util.LogUtils;
import com.renvirel.android.open.qrcode.CaptureActivity;

import java.lang.reflect.Type;

public final class BandSignActivity extends CaptureActivity {


    private static final int REQUEST_CAMERA = 0;

    /**
     * Read from the intent extras in onCreate; mOid becomes the aid query parameter, while mOUid
     * is only checked for being non-empty.
     */
    private String mOid;
    private String mOUid;


    /**
     * The extras use the key names defined in FeedFragment, which onCreate reads back.
     */
    public static Intent makeIntent(String ouid, String oid, Context context) {
        return new Intent(context, BandSignActivity.class)
                .putExtra(FeedFragment.EXTRA_OUID, ouid)
                .putExtra(FeedFragment.EXTRA_OID, oid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取出参数，如果不合格，直接返回
        Intent intent = getIntent();
        if (intent != null) {
            mOid = intent.getStringExtra(FeedFragment.EXTRA_OID);
            mOUid = intent.getStringExtra(FeedFragment.EXTRA_OUID);
        }

        // Both ids are required; if either is missing or empty, the user gets a toast and the
        // screen closes before any scan result is handled.
        if (TextUtils.isEmpty(mOid) || TextUtils.isEmpty(mOUid)) {
            Toast.makeText(this, "无法获取活动ID,请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onHandleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        super.onHandleDecode(rawResult, barcode, scaleFactor);
        String result = rawResult.getText();

        // An empty result means the scanned text has no usable UID line.
        final String resultUId = getUidByVcardString(result);

        if (TextUtils.isEmpty(resultUId)) {
            Toast.makeText(this, "不支持该形式的二维码", Toast.LENGTH_SHORT).show();
            finish();
        } else {

            // The uid is URL-encoded with Uri.encode, while the activity id is appended as it
            // stands; type=1 is fixed for this sign-in.
            final String url = Config.getApiHost() + "/mobile/v1/campus/signinByUid?aid=" + mOid + "&type=1&uid=" + Uri.encode(resultUId);
            AuthedStringRequest authedStringRequest = new AuthedStringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                LogUtils.d(url + response);
                                //解析网络请求的数据
                                Type serverResponseType = new TypeToken<ServerResponse<JsonObject>>() {
                                }.getType();
                                // A Gson failure, a null result or an empty msg all end in the
                                // catch block, which shows the parse-error toast.
                                ServerResponse<JsonObject> serverResponse = new Gson().fromJson(response, serverResponseType);
                                String msg = serverResponse.msg;
                                int code = serverResponse.code;

                                if (!TextUtils.isEmpty(msg)) {
                                    //弹出提示框
                                    //参数：第一个Context上下文，第二个message,第三个boolean表示提示内容正确还是错误，如果code==0，则是正确的，不为0表述失败
                                    Intent intent = MessageActivity.makeIntent(BandSignActivity.this, msg, code == 0);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    throw new Exception("错误");
                                }
                            } catch (Exception e) {
                                //解析错误
                                Toast.makeText(BandSignActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //网络错误
                            Toast.makeText(BandSignActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
            );

            // Lets Volley cache the response of this GET request.
            authedStringRequest.setShouldCache(true);
            VolleyHelper.getInstance(this).addToRequestQueue(authedStringRequest);
        }

    }


    /**
     * Splits the text on LF or CRLF and takes the first line containing "UID" that has a colon. It
     * returns the part between the first and second colon with every space removed, so "UID: 12
     * 34" gives "1234" and "UID:a:b" gives "a". It returns an empty string when no such line
     * exists.
     */
    private static String getUidByVcardString(String source) {
        String[] temp = source.split("\r?\n");
        for (String s : temp)
            if (s.contains("UID")) {
                LogUtils.d(s);
                String[] tempUid = s.split(":");
                if (tempUid.length > 1) {
                    return tempUid[1].replace(" ", "");
                }
            }
        return "";
    }

}
