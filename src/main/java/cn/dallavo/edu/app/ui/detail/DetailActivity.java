/*
 * Shows one campus event fetched by the id passed in EXTRA_ID, and lets the user follow it, sign
 * up for it, open its comments or extra sections, share it and, for admins, manage it. onCreate
 * binds the views and listeners, then starts the detail request. Its response fills mDetailIndex,
 * and renderViewsByData draws everything from that one object. The follow, sign-up and menu
 * actions all read mItemId, mDetailIndex, mIsLiked, mFocusnum and mIsSignedUp. After rendering,
 * the cover image is downloaded to the external cache so that sharing can attach a local file.
 */
package cn.dallavo.edu.app.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.config.Config;
import cn.dallavo.edu.app.data.model.DetailIndex;
import cn.dallavo.edu.app.data.model.ServerResponse;
import cn.dallavo.edu.app.data.model.TokenInfo;
import cn.dallavo.edu.app.ui.feed.FeedActivity;
import cn.dallavo.edu.app.ui.main.BaseActivity;
import cn.dallavo.edu.app.util.AccountUtils;
import cn.dallavo.edu.app.util.AuthedStringRequest;
import cn.dallavo.edu.app.util.TimeUtils;
import cn.dallavo.edu.app.util.ViewUtils;
import cn.dallavo.edu.app.util.VolleyHelper;
import cn.dallavo.sharelib.Utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvirel.android.open.feed.util.LogUtils;
import com.renvirel.android.open.feed.widget.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class DetailActivity extends BaseActivity {

    public static final String TAG = "DetailActivity";

    /**
     * Intent extra key for the event id; onCreate reads it as a String, which becomes mItemId and
     * the aid query parameter of every request.
     */
    public static final String EXTRA_ID = "EXTRA_ID";

    private View mProgress;
    private View mMain;

    private LinearLayout mScopeInfosHolder;
    private SimpleDraweeView mCover;
    private TextView mRate, mTitle, mTime, mType, mLocation, mStatus, mDescription, mLike,
            mCommits;
    private ImageButton mLikeButton;
    private LinearLayout ll_signUp;

    private TextView tv_signUp;

    private View mScoreInfos;
    private LinearLayout mDeailInfos;

    /**
     * Stays null until the detail response has been parsed, so the menu handlers check it before
     * reading event data.
     */
    private DetailIndex mDetailIndex;
    private RatingBar mRatingBar;
    private boolean mIsLiked = false;
    /**
     * Follower count, taken from the server in renderViewsByData and then changed locally by one
     * on each follow toggle, so the shown number does not wait for the server.
     */
    private int mFocusnum = 0;

    private String mItemId; // 当前item的id

    private MenuItem mSettingMenu;
    private boolean mIsSignedUp; // 是否已经报名

    private boolean isLoadSuccess; // 图片是否下载成功
    private String imageCachePath; // 缓存到SD卡的图片路径
    /**
     * Read in onCreate after initData has queued the request. Volley callbacks run on the main
     * thread, so the token is already set by the time renderViewsByData builds the extra items
     * that use it.
     */
    private String accessToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Every request URL appends this id as aid; a missing extra gives null here.
        mItemId = getIntent().getStringExtra(EXTRA_ID);
        Log.d(TAG, mItemId);

        initViews();
        initData();
        // The token is read without refreshing it and kept only for the extra-item links; when no
        // token is stored, accessToken stays null.
        TokenInfo tokenInfo = AccountUtils.getAuthTokenWithOutRefresh();
        if (tokenInfo != null) {
            accessToken = tokenInfo.accessToken;
        }
    }

    private void initViews() {
        mProgress = findViewById(R.id.progress);
        mMain = findViewById(R.id.main);

        mScopeInfosHolder = (LinearLayout) findViewById(R.id.scopeInfosHolder);
        mCover = (SimpleDraweeView) findViewById(R.id.image);
        mRate = (TextView) findViewById(R.id.rate);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar);

        mTitle = (TextView) findViewById(R.id.title);
        mTime = (TextView) findViewById(R.id.time);
        mType = (TextView) findViewById(R.id.type);
        mLocation = (TextView) findViewById(R.id.location);
        mStatus = (TextView) findViewById(R.id.status);

        mDescription = (TextView) findViewById(R.id.description);
        mLike = (TextView) findViewById(R.id.like);
        mCommits = (TextView) findViewById(R.id.comments);
        mLikeButton = (ImageButton) findViewById(R.id.btnLike);
        ll_signUp = (LinearLayout) findViewById(R.id.ll_signUp);
        tv_signUp = (TextView) findViewById(R.id.tv_signUp);


        mScoreInfos = findViewById(R.id.fl_1);
        mDeailInfos = (LinearLayout) findViewById(R.id.deailInfos);

        mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow and unfollow send different endpoints but share the local update after
                // this if/else; the response callbacks only log, so the count, icon and toast
                // change whether or not the request succeeds.
                if (mIsLiked) {
                    // 取消关注
                    final String url = Config.getApiHost()
                            + "/mobile/v1/campus/cancelFocus?aid="
                            + mItemId;

                    AuthedStringRequest authedStringRequest = new AuthedStringRequest(
                            Request.Method.GET, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        Log.d(TAG, url + response);
                                    } catch (Exception e) {
                                        Log.e(TAG, e.getMessage());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d(TAG, String.valueOf(error.getMessage()));
                                }
                            }
                    );
                    VolleyHelper.getInstance(DetailActivity.this)
                            .addToRequestQueue(authedStringRequest);
                    // The count goes down by one on unfollow and up by one on follow, so a fresh
                    // count of 5 shows 4 after unfollowing and 5 again after following back.
                    mFocusnum--;
                    Toast.makeText(DetailActivity.this, "已取消关注!", Toast.LENGTH_SHORT).show();
                }else {
                    // 关注
                    final String url = Config.getApiHost()
                            + "/mobile/v1/campus/focus?aid="
                            + mItemId;
                    AuthedStringRequest authedStringRequest = new AuthedStringRequest(
                            Request.Method.GET, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        Log.d(TAG, url + response);
                                    } catch (Exception e) {
                                        Log.e(TAG, e.getMessage());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d(TAG, String.valueOf(error.getMessage()));
                                }
                            }
                    );
                    VolleyHelper.getInstance(DetailActivity.this)
                            .addToRequestQueue(authedStringRequest);
                    mFocusnum++;
                    Toast.makeText(DetailActivity.this, "已关注!", Toast.LENGTH_SHORT).show();
                }
                mLike.setText(String.valueOf(mFocusnum));
                // The flag is flipped only after the branch has run, so the branch above still
                // sees the state from before the click.
                mIsLiked = !mIsLiked;
                mLikeButton.setImageResource(mIsLiked ?
                        R.drawable.ic_favorite_red_600_24dp :
                        R.drawable.ic_favorite_border_grey_600_24dp);
            }
        });
        // Opens the comment feed for this event, built from the owner uid and event id in
        // mDetailIndex.
        findViewById(R.id.commitHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = FeedActivity.makeIntent(mDetailIndex.event.ownerUid,
                        mDetailIndex.event.id, DetailActivity.this);
                context.startActivity(intent);
            }
        });

        ll_signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the follow toggle, mIsSignedUp and the button text change only in the
                // success callback, and only when the server returns code 0; any other code leaves
                // the state untouched.
                if (mIsSignedUp) {
                    String url = Config.getApiHost()
                            + "/mobile/v1/campus/cancel?aid="
                            + mItemId;
                    Log.i(TAG, "---->url: " + url);

                    AuthedStringRequest authedStringRequest = new AuthedStringRequest(Request.Method.GET, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        Log.i(TAG, "---->取消报名请求响应成功，response: " + response);

                                        JSONObject jObj = new JSONObject(response);
                                        int code = jObj.getInt("code");
                                        // On code 0 the button text comes from join.data and the
                                        // toast text from msg. A missing key throws, and the catch
                                        // below only logs, so the state may already have flipped
                                        // when that happens.
                                        if (code == 0) {
                                            mIsSignedUp = false;
                                            String signInfo = jObj.getJSONObject("join").getString("data");
                                            tv_signUp.setText(signInfo);
                                            String signInfoMsg = jObj.getString("msg");
                                            Toast.makeText(DetailActivity.this, signInfoMsg, Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception e) {
                                        Log.e(TAG, e.getMessage());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d(TAG, String.valueOf(error.getMessage()));
                                }
                            }
                    );

                    VolleyHelper.getInstance(DetailActivity.this)
                            .addToRequestQueue(authedStringRequest);
                } else {
                    String url = Config.getApiHost()
                            + "/mobile/v1/campus/regist?aid="
                            + mItemId;

                    Log.i(TAG, "---->url: " + url);

                    AuthedStringRequest authedStringRequest = new AuthedStringRequest(Request.Method.GET, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        Log.i(TAG, "---->申请报名请求响应成功，response: " + response);

                                        JSONObject jObj = new JSONObject(response);
                                        int code = jObj.getInt("code");
                                        if (code == 0) {
                                            mIsSignedUp = true;
                                            String signInfo = jObj.getJSONObject("join").getString("data");
                                            tv_signUp.setText(signInfo);
                                            String signInfoMsg = jObj.getString("msg");
                                            Toast.makeText(DetailActivity.this, signInfoMsg, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, e.getMessage());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d(TAG, String.valueOf(error.getMessage()));
                                }
                            }
                    );

                    VolleyHelper.getInstance(DetailActivity.this).addToRequestQueue(authedStringRequest);
                }
            }
        });
    }

    /**
     * Loads the event detail for mItemId. A successful parse hands off to renderViewsByData; an
     * empty body, a parse failure, a null data field or a network error only log, which leaves the
     * progress view showing.
     */
    private void initData() {
        final String url = Config.getApiHost()
                + "/mobile/v1/campus/detail?aid="
                + mItemId;

        AuthedStringRequest authedStringRequest = new AuthedStringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, url + response);
                            // An empty body is turned into an exception so that it goes down the
                            // same logging path as a malformed body.
                            if (TextUtils.isEmpty(response)) {
                                throw new Exception("no data");
                            }
                            // The TypeToken keeps the generic argument, so Gson builds DetailIndex
                            // objects inside the ServerResponse wrapper rather than generic maps.
                            Type serverResponseType = new TypeToken<ServerResponse<DetailIndex>>() {
                            }.getType();
                            ServerResponse<DetailIndex> detailIndexServerResponse = new Gson().fromJson(response, serverResponseType);

                            mDetailIndex = detailIndexServerResponse.getData();

                            if (mDetailIndex != null) {
                                renderViewsByData(mDetailIndex);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "---->活动详情请求错误");
                    }
                }
        );
        // Lets Volley cache this response under its URL, so the same event can be served from the
        // cache.
        authedStringRequest.setShouldCache(true);
        VolleyHelper.getInstance(this).addToRequestQueue(authedStringRequest);
    }

    /**
     * Fills every view from one detail object, appends the score rows and extra items to
     * mDeailInfos, syncs the follow, sign-up and admin states, and finally swaps the progress view
     * for the content. It then starts the image download used by sharing.
     */
    private void renderViewsByData(DetailIndex data) {
        this.mDetailIndex = data;
        mCover.setImageURI(Uri.parse(data.event.image));
        mTitle.setText(data.event.name);

        mTime.setText("活动时间：" + TimeUtils.format(data.event.begintime, false, null)
                + " - " + TimeUtils.format(data.event.endtime, false, null));

        if (data.event.typelevel1name != null) {
            mType.setText("活动类型：" + data.event.typelevel1name);
        } else {
            mType.setText("活动类型：无");
        }

        // A missing location hides the whole line, while a missing type still shows the label with
        // a fallback value.
        if (!TextUtils.isEmpty(data.event.location)) {
            mLocation.setText("活动地点：" + data.event.location);
        } else {
            mLocation.setVisibility(View.GONE);
        }

        // ascore is text; if it is null or not a number, the rating bar keeps its current rating,
        // but the same text is still shown in mRate below.
        try{
            mRatingBar.setRating(Float.parseFloat(data.event.ascore));
        }catch(Exception e){
            e.printStackTrace();
        }
        mRate.setText(data.event.ascore);

        mStatus.setText(data.event.progressname);
        // Only this exact status name greys the badge; any other status keeps the layout's
        // background.
        if (data.event.progressname.equals("已结束")) {
            mStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.quantum_grey));
        }

        mDescription.setText(data.event.abstractStr);

        // Without a score object the score block is hidden and no score rows are added. The rows,
        // prize rows and divider are built only when it exists.
        JsonObject score = data.event.score;

        if (score == null) {
            mScoreInfos.setVisibility(View.GONE);
        } else {
            LogUtils.d("scopeinfos" + new Gson().toJson(score));

            String organizescore = score.get("organizescore").getAsString();
            String partakescore = score.get("partakescore").getAsString();

            // Both scores filled gives one row with organize on the left and partake on the right.
            // Only one filled puts it alone in the left slot. Neither filled adds no row.
            final boolean leftEmp = TextUtils.isEmpty(organizescore);
            final boolean rightEmp = TextUtils.isEmpty(partakescore);
            if (!leftEmp && !rightEmp) {
                mDeailInfos.addView(getScoreItemsDetailItem("组织分", organizescore + "分", "",
                        "参与分", partakescore + "分", ""));
            } else {
                if (!leftEmp) {
                    mDeailInfos.addView(getScoreItemsDetailItem("组织分", organizescore + "分", "",
                            "", "", ""));
                } else if (!rightEmp) {
                    mDeailInfos.addView(getScoreItemsDetailItem("参与分", partakescore + "分", "",
                            "", "", ""));
                }
            }

            // Prize entries are laid out two per row: an even index fills the left slot and the
            // next odd index fills the right slot and adds the row. For 3 prizes, index 1 adds a
            // row of prizes 0 and 1, and index 2, being last and even, adds a row with prize 2 and
            // an empty right slot.
            if (score.get("prizescore") != null) {
                JsonArray prizescore = score.get("prizescore").getAsJsonArray();
                int scoreSize = prizescore.size();

                String leftName = "",
                        rightName,
                        leftScore = "",
                        rightScore,
                        leftMeta = "",
                        rightMeta;

                for (int i = 0; i < scoreSize; i++) {
                    JsonObject item = prizescore.get(i).getAsJsonObject();
                    if (i % 2 == 0) {
                        leftName = item.get("name").getAsString();
                        leftScore = item.get("score").getAsString() + "分";
                        leftMeta = "x" + item.get("number").getAsString();
                    } else {
                        rightName = item.get("name").getAsString();
                        rightScore = item.get("score").getAsString() + "分";
                        rightMeta = "x" + item.get("number").getAsString();
                        // A row is added only if the paired left name is non-empty, so an even
                        // entry with an empty name drops its odd partner too.
                        if (!leftName.equals("")) {
                            mDeailInfos.addView(getScoreItemsDetailItem(leftName, leftScore, leftMeta,
                                    rightName, rightScore, rightMeta));
                        }
                    }
                    // Handles an odd count: the last entry has no partner, so its row is added
                    // here with the right slot blank.
                    if (i == scoreSize - 1 && i % 2 == 0) {
                        rightName = "";
                        rightScore = "";
                        rightMeta = "";
                        mDeailInfos.addView(getScoreItemsDetailItem(leftName, leftScore, leftMeta,
                                rightName, rightScore, rightMeta));
                    }
                }
            }

            // A half-dp grey line with a 4dp top margin closes the score section. The extra items
            // added later go below it in the same container.
            View bottomLine = new View(this);
            bottomLine.setBackgroundColor(ContextCompat.getColor(this, R.color.quantum_grey300));
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(0.5f, this));
            bottomParams.setMargins(0, ViewUtils.dpToPx(4, this), 0, 0);
            bottomLine.setLayoutParams(bottomParams);
            mDeailInfos.addView(bottomLine);

            mScopeInfosHolder.setVisibility(View.VISIBLE);
        }

        // Only isfocus == 1 counts as followed, and mFocusnum is reset from the server so local
        // toggles start from the fetched count.
        mIsLiked = (data.event.isfocus == 1);
        mLikeButton.setImageResource(mIsLiked ?
                R.drawable.ic_favorite_red_600_24dp :
                R.drawable.ic_favorite_border_grey_600_24dp);
        mFocusnum = data.event.focusnum;
        mLike.setText(String.valueOf(data.event.focusnum));
        mCommits.setText(String.valueOf(data.event.commentnum));

        // The join code sets the sign-up button: 1 greys it out and makes it unclickable, 2
        // enables it as not signed up, and 3 enables it as signed up. Any other code leaves the
        // button and mIsSignedUp as they were.
        if (data.join.code == 1) {
            ll_signUp.setClickable(false);
            ll_signUp.setBackgroundColor(getResources().getColor(R.color.quantum_grey500));
        } else if (data.join.code == 2) {
            ll_signUp.setClickable(true);
            ll_signUp.setBackgroundColor(getResources().getColor(R.color.red_background));
            mIsSignedUp = false;

        } else if (data.join.code == 3) {
            ll_signUp.setClickable(true);
            ll_signUp.setBackgroundColor(getResources().getColor(R.color.red_background));
            mIsSignedUp = true;
        }
        Log.i(TAG, "---->signUpCode: " + data.join.code);
        Log.i(TAG, "---->signUpInfo: " + data.join.data);
        tv_signUp.setText(data.join.data);

        // Each extra detail entry becomes one tappable row appended after the score section.
        List<DetailIndex.Item> moreDetailInfo = data.detail;

        Log.i(TAG, "data.detail.size(): " + data.detail.size());
        for (int i = 0; i < data.detail.size(); i++) {
            mDeailInfos.addView(getExtraItemsDetailItem(moreDetailInfo.get(i)));
        }

        LogUtils.d("data.event.isadmin" + String.valueOf(data.event.isadmin) + String.valueOf(data.event.isadmin == 1));
        // Only isadmin == 1 shows the manage entry. When the menu is not built yet,
        // onCreateOptionsMenu sets it instead.
        if (mSettingMenu != null) {
            mSettingMenu.setVisible(data.event.isadmin == 1);
        }

        // Content becomes visible and the spinner is hidden only here, which is why every failure
        // path earlier leaves the spinner up.
        mMain.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);

        // The download runs after rendering so that sharing can later attach a local copy of the
        // cover.
        downloadImage(mDetailIndex.event.image);
    }

    /**
     * Builds one two-column score row. Each side has a name, a score and an optional count text,
     * and an empty count hides its view so that side shows no blank count field.
     */
    private View getScoreItemsDetailItem(String leftName, String leftScore, String leftMeta,
                                         String rightName, String rightScore, String rightMeta) {

        LayoutInflater li = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.detail_score_item, null);
        ((TextView) v.findViewById(R.id.nameleft)).setText(leftName);
        ((TextView) v.findViewById(R.id.scoreLeft)).setText(leftScore);
        ((TextView) v.findViewById(R.id.metaLeft)).setText(leftMeta);
        ((TextView) v.findViewById(R.id.nameRight)).setText(rightName);
        ((TextView) v.findViewById(R.id.scoreRight)).setText(rightScore);
        ((TextView) v.findViewById(R.id.metaRight)).setText(rightMeta);
        if (TextUtils.isEmpty(leftMeta)) {
            v.findViewById(R.id.metaLeft).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(rightMeta)) {
            v.findViewById(R.id.metaRight).setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Builds one extra-detail row with a title and optional trimmed content. A tap on the title
     * either opens a screen inside the app or opens the item's URL in a web view, depending on the
     * title text.
     */
    private View getExtraItemsDetailItem(final DetailIndex.Item item) {

        LayoutInflater li = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.detail_extra_item, null);
        ((TextView) v.findViewById(R.id.title)).setText(item.title);
        TextView contentView = (TextView) v.findViewById(R.id.content);
        // Empty content hides the content view; non-empty content is trimmed before it is shown.
        if (TextUtils.isEmpty(item.content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(item.content.trim());
            contentView.setVisibility(View.VISIBLE);
        }

        // The access token is added, after an '&', only when the link has the API host's scheme
        // and host. Any other link is used as given, so the token goes only to the configured API
        // host.
        final String url = isApiUrl(item.url)
                ? item.url + "&access_token=" + accessToken
                : String.valueOf(item.url);
        v.findViewById(R.id.title_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two fixed titles map to screens inside the app: the comments title opens the
                // feed, and the participation title opens the participation screen with a flag
                // that is true when scoreActivity is 0. Every other title loads the row's URL.
                if (item.title.equals("活动热评")) {
                    Context context = v.getContext();
                    Intent intent = FeedActivity.makeIntent(mDetailIndex.event.ownerUid,
                            mDetailIndex.event.id, DetailActivity.this);
                    context.startActivity(intent);
                } else if (item.title.equals("参与信息")) {
                    Context context = v.getContext();
                    Intent intent = DetailParticipateinfoActivity.makeIntent(mDetailIndex.event.ownerUid,
                            mDetailIndex.event.id, mDetailIndex.event.scoreActivity == 0, DetailActivity.this);
                    context.startActivity(intent);
                } else {
                    v.getContext().startActivity(WebViewActivity.makeIntent(
                            Uri.parse(url), DetailActivity.this));
                }
            }
        });
        return v;
    }

    /**
     * Returns true only when the URL's host and scheme both equal those of Config.getApiHost(),
     * compared without case; a null URL, or a URL with no host or no scheme, gives false.
     */
    private static boolean isApiUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri api = Uri.parse(Config.getApiHost());
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(api.getHost())
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(api.getScheme());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        // Kept so renderViewsByData can show or hide the manage entry once the detail arrives;
        // when the detail came first, it is set here.
        mSettingMenu = menu.findItem(R.id.action_settings);
        if (mDetailIndex != null) {
            mSettingMenu.setVisible(mDetailIndex.event.isadmin == 1);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share sends the event's share URL and abstract, adding the cached cover path only when
        // the download finished and left a non-empty path; otherwise it shares without an image.
        if (id == R.id.action_share) {
            // 详情尚未加载完成时无法分享
            if (mDetailIndex == null) {
                return false;
            }
            if (isLoadSuccess && imageCachePath != null && !imageCachePath.equals("")) {
                Utils.showShare(this, mDetailIndex.event.shareurl,
                        mDetailIndex.event.abstractStr, imageCachePath);
            } else {
                Utils.showShare(this, mDetailIndex.event.shareurl,
                        mDetailIndex.event.abstractStr, null);
            }
            return true;
        } else if (id == R.id.action_settings) {
            if (mDetailIndex == null) {
                return false;
            } else {
                // Only partakemode "3" opens the manage screen. "4" gets its own message about
                // file-upload sign-up, and every other mode gets a message that the app does not
                // support managing it. Both messages return false.
                if (mDetailIndex.event.partakemode.equals("4")) {
                    Toast.makeText(DetailActivity.this, "该活动为文件上传报名管理方式,请在网页端操作", Toast.LENGTH_SHORT).show();
                    return false;
                } else if (!mDetailIndex.event.partakemode.equals("3")) {
                    Toast.makeText(DetailActivity.this, "该活动为不支持客户端管理,请在网页端操作", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    Intent intent = EventManageActivity.makeIntent(mDetailIndex.event.ownerUid, mDetailIndex.event.id, DetailActivity.this);
                    startActivity(intent);
                    return true;
                }
            }
        }

        // Items not handled above, such as the up button, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 下载图片并缓存在SD中
     */
    private void downloadImage(String imageUrl) {
        // Clearing the flag first means a share started while a new download is in progress does
        // not use a stale path. With an empty or null URL, the old path is also dropped.
        isLoadSuccess = false;
        if (imageUrl != null && !imageUrl.equals("")) {
            DownloadImageTask imageTask = new DownloadImageTask(new DownloadImageTask.ImageCallback() {
                @Override
                public void onDownloadedImage(Bitmap bitmap) {
                    // A null bitmap leaves isLoadSuccess false and imageCachePath unchanged, so
                    // sharing falls back to no image.
                    if (bitmap != null) {
                        Context context = DetailActivity.this;
                        String timeStamp = String.valueOf(System.currentTimeMillis());
                        String appCacheDirPath = context.getExternalCacheDir().getAbsolutePath();
                        File appCacheDirFile = new File(appCacheDirPath);
                        File imageFile;
                        try {
                            // The file gets a unique name in the app's external cache dir, built
                            // from the current millisecond timestamp as a prefix and .jpg as the
                            // suffix, so repeated downloads do not overwrite each other.
                            imageFile = File.createTempFile(timeStamp, ".jpg", appCacheDirFile);
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            // The path is published and the flag set only when JPEG compression at
                            // quality 100 reports success; if compression fails or an IOException
                            // is thrown, the flag stays false.
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                fos.flush();
                                fos.close();

                                imageCachePath = imageFile.getAbsolutePath();
                                isLoadSuccess = true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            imageTask.execute(imageUrl);
        } else {
            isLoadSuccess = false;
            imageCachePath = null;
        }
    }
}
