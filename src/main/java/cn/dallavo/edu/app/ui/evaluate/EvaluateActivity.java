/*
 * Lets the user rate an item with a star bar and a text review, then posts both as a form to the
 * campus scoring endpoint through Volley. onCreate reads the target id from the launching intent.
 * The publish menu item copies the current text and rating into fields and calls publish. publish
 * rejects empty text; otherwise it shows a progress dialog and queues an authenticated POST. Both
 * the response listener and the error listener dismiss that dialog and show a toast.
 */
package cn.dallavo.edu.app.ui.evaluate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.config.Config;
import cn.dallavo.edu.app.data.model.ServerResponse;
import cn.dallavo.edu.app.ui.feed.FeedFragment;
import cn.dallavo.edu.app.ui.main.BaseActivity;
import cn.dallavo.edu.app.util.AccountUtils;
import cn.dallavo.edu.app.util.AuthedStringRequest;
import cn.dallavo.edu.app.util.VolleyHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class EvaluateActivity extends BaseActivity {
    /**
     * Target id taken from the EXTRA_OID extra and sent as "aid"; if the extra is absent it stays
     * null, and String.valueOf then sends the text "null".
     */
    private String mOid;
    private RatingBar mRatingBar;
    private float mStars;
    private String mContent;
    private EditText mEditText;
    private String mMsg;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Defaults of five stars and empty text hold until the publish item replaces them with
        // what is on screen.
        mStars = 5;
        mContent = "";
        Intent intent = getIntent();
        if (intent != null) {
            mOid = intent.getStringExtra(FeedFragment.EXTRA_OID);
        }

        mEditText = (EditText) findViewById(R.id.text);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        // Turning indicator mode off makes the bar editable by touch; the listener only logs the
        // value, and the rating is read when publishing.
        mRatingBar.setIsIndicator(false);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Log.d("Rating", String.valueOf(rating));
            }
        });
    }

    /**
     * Both ids are attached, but onCreate reads back only EXTRA_OID.
     */
    public static Intent makeIntent(String ouid,String oid, Context context) {
        return  new Intent(context, EvaluateActivity.class)
                .putExtra(FeedFragment.EXTRA_OUID, ouid)
                .putExtra(FeedFragment.EXTRA_OID, oid);
    }

    /**
     * Null or empty text only shows a toast and sends nothing. A float score such as 4.5 is sent
     * as the string "4.5".
     */
    private void publish(final String evaluation, final float score) {
        if (TextUtils.isEmpty(evaluation)) {
            Toast.makeText(EvaluateActivity.this, "请输入评价内容", Toast.LENGTH_SHORT).show();
        } else {
            mProgressDialog =  ProgressDialog.show(this, null, "正在发布...");
            String url = Config.getApiHost() + "/mobile/v1/campus/scoreActivity";
            AuthedStringRequest authedStringRequest = new AuthedStringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A TypeToken keeps the generic argument that erasure would drop, so Gson
                        // builds a ServerResponse whose payload is a JsonObject.
                        Type type = new TypeToken<ServerResponse<JsonObject>>() {}.getType();
                        ServerResponse<JsonObject> info = new Gson().fromJson(response, type);
                        mMsg = info.msg;
                        Toast.makeText(EvaluateActivity.this, mMsg, Toast.LENGTH_LONG).show();
                        mProgressDialog.dismiss();
                    } catch (Exception err) {
                        Toast.makeText(EvaluateActivity.this, "发布错误", Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(EvaluateActivity.this, "发布错误", Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("aid", String.valueOf(mOid));
                    params.put("evaluation", evaluation);
                    params.put("score", String.valueOf(score));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    // The stored access token is used as-is, without a refresh attempt.
                    params.put("Authorization", "Bearer " + AccountUtils.getAuthTokenWithOutRefresh().accessToken);
                    return params;
                }
            };
            authedStringRequest.setShouldCache(true);
            VolleyHelper.getInstance(this).addToRequestQueue(authedStringRequest);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.eva_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the publish item is handled here; every item, including the up arrow, still falls
        // through to the superclass.
        if(item.getItemId() == R.id.action_publish) {
            mContent = mEditText.getText().toString();
            mStars = mRatingBar.getRating();
            publish(mContent, mStars);
        }
        return super.onOptionsItemSelected(item);
    }
}
