/*
 * Shows a campus activity's info page in a WebView and offers a button that opens the evaluation
 * screen. makeIntent packs the owner id, activity id and an evaluated flag. onCreate reads them
 * and starts a background thread that fetches the auth token. That thread posts back to the UI
 * thread to load the page, with the id and token as query parameters. When the flag is set, the
 * button is greyed out and made unclickable.
 */
package cn.dallavo.edu.app.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.config.Config;
import cn.dallavo.edu.app.data.model.TokenInfo;
import cn.dallavo.edu.app.ui.evaluate.EvaluateActivity;
import cn.dallavo.edu.app.ui.feed.FeedFragment;
import cn.dallavo.edu.app.ui.main.BaseActivity;
import cn.dallavo.edu.app.util.AccountUtils;

/**
 *　活动参加者信息
 */
public class DetailParticipateinfoActivity extends BaseActivity {
    public static final String EXTRA_IS_EVA = "extra_is_eva";
    private View mButtonEvaluation;
    private WebView webView;
    private String mOid;
    private String mOuid;
    private boolean isEva;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.participateinfo_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mButtonEvaluation = findViewById(R.id.buttonEvaluation);
        webView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        // LOAD_NO_CACHE makes each load go to the network rather than reuse cached page data.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);

        Intent intent = getIntent();
        // With no intent, both ids stay null and isEva stays false.
        if (intent != null) {
            mOid = intent.getStringExtra(FeedFragment.EXTRA_OID);
            mOuid = intent.getStringExtra(FeedFragment.EXTRA_OUID);
            isEva =  intent.getBooleanExtra(EXTRA_IS_EVA, false);
        }

        mButtonEvaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Passes the owner id and activity id read in onCreate, in that order, to the
                // evaluation screen.
                Intent intent = EvaluateActivity.makeIntent(mOuid, mOid, DetailParticipateinfoActivity.this);
                context.startActivity(intent);

            }
        });

        if (isEva) {
            // This must come after setOnClickListener above. Android's setOnClickListener makes a
            // view clickable again, so the reverse order would leave the button active.
            mButtonEvaluation.setClickable(false);
            mButtonEvaluation.setBackgroundColor(ContextCompat.getColor(this, R.color.quantum_grey700));
        }

        // The token is fetched on this worker thread. The WebView is touched only inside
        // runOnUiThread, because WebView calls must be made on the UI thread.
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                TokenInfo tokenInfo = AccountUtils.getAuthToken();
                final String accessToken = tokenInfo.accessToken;

                runOnUiThread( new Runnable(){
                    @Override
                    public void run(){
                        // Builds host + path + "?aid=" + activity id + "&access_token=" + token,
                        // joined by plain string concatenation.
                        String url = Config.getApiHost() +
                                "/mobile/v1/Campus/ActivityInfo?aid=" + mOid +
                                "&access_token=" + accessToken;
                        webView.loadUrl(url);
                    }
                });
            }
        }); // end thread
        t.start();
    }

    /**
     * Builds the intent this screen reads in onCreate, using the same FeedFragment keys plus
     * EXTRA_IS_EVA.
     */
    public static Intent makeIntent(String ouid, String oid, boolean isEva, Context context) {
        return new Intent(context, DetailParticipateinfoActivity.class)
                .putExtra(FeedFragment.EXTRA_OUID, ouid)
                .putExtra(FeedFragment.EXTRA_OID, oid)
                .putExtra(EXTRA_IS_EVA, isEva);
    }

}
