/*
 * Shows a comment list that opens out of a point passed in by the caller, and lets the user append
 * comments to it. On first creation, a one-shot pre-draw listener starts the intro. The root view
 * scales vertically from 0.1 to full size around that point. Only when the scale ends does
 * animateContent fill the adapter and slide the input bar up. Sending checks the text, appends a
 * row to the adapter and resets the input. Back press slides the root off screen and finishes only
 * when that animation ends.
 */
package cn.dallavo.edu.app.ui.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.feed.FeedFragment;
import cn.dallavo.edu.app.ui.main.BaseActivity;
import cn.dallavo.edu.app.ui.publishshare.PublishShareActivity;
import cn.dallavo.edu.app.util.Screen;

/**
 * 活动评论页面
 */

public class DetailCommitActivity extends BaseActivity {
    /**
     * Intent extra key for the vertical pivot of the opening scale, in the root view's pixels; it
     * defaults to 0, the top edge, when absent.
     */
    public static final String ARG_DRAWING_START_LOCATION = "arg_drawing_start_location";
    /**
     * Intent extra key for the id that the add action forwards to PublishShareActivity under
     * FeedFragment.EXTRA_OID.
     */
    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String TAG = "CommitActivity";
    SendCommentButton mBtnSendComment;
    EditText mEtComment;
    LinearLayout mLLAddComment;
    RecyclerView mRvComments;
    LinearLayout mMain;
    private DetailCommitAdapter mCommentsAdapter;
    private int drawingStartLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_commits_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews(savedInstanceState);
        initData();

    }

    private void initViews(Bundle savedInstanceState) {
        mMain = (LinearLayout) findViewById(R.id.contentRoot);
        mRvComments = (RecyclerView) findViewById(R.id.rvComments);
        mLLAddComment = (LinearLayout) findViewById(R.id.llAddComment);
        mEtComment = (EditText) findViewById(R.id.etComment);
        mBtnSendComment = (SendCommentButton) findViewById(R.id.btnSendComment);


        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvComments.setLayoutManager(linearLayoutManager);
        // Tells the list that its own size does not depend on the adapter's contents, so inserted
        // rows don't force the RecyclerView itself to be remeasured.
        mRvComments.setHasFixedSize(true);
        mCommentsAdapter= new DetailCommitAdapter(this);
        mRvComments.setAdapter(mCommentsAdapter);
        mRvComments.setOverScrollMode(View.OVER_SCROLL_NEVER);

        drawingStartLocation = getIntent().getIntExtra(ARG_DRAWING_START_LOCATION, 0);
        // The intro runs only on fresh creation. After a restore, the listener is not added, so
        // animateContent, and with it the adapter's updateItems call, never runs from here.
        if (savedInstanceState == null) {
            mMain.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first so the intro starts once, not
                            // before every frame; returning true still lets this first frame draw.
                            mMain.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Runs before the first draw, when layout is done, so the root is
                            // already squashed to 0.1 in the first visible frame.
                            startIntroAnimation();
                            return true;
                        }
                    });
        }

        mBtnSendComment.setOnSendClickListener(new SendCommentButton.OnSendClickListener() {
            @Override
            public void onSendClickListener(View v) {
                // Empty input fails here with a shake, and nothing is added.
                if (validateComment()) {
                    mCommentsAdapter.addItem();
                    mCommentsAdapter.setAnimationsLocked(false);
                    mCommentsAdapter.setDelayEnterAnimation(false);
                    // Scrolls to the new row. It is not laid out yet, so no child height can measure
                    // the distance (the first comment has no child at all).
                    mRvComments.smoothScrollToPosition(mCommentsAdapter.getItemCount() - 1);

                    // Clearing the text means a second tap without typing fails validation instead
                    // of adding another row.
                    mEtComment.setText(null);
                    mBtnSendComment.setCurrentState(SendCommentButton.STATE_DONE);
                }
            }
        });
    }

    private void initData() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_commit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After starting the activity, action_add runs into the default break, so every item, this
        // one included, is also passed to super.
        switch (item.getItemId()) {
            case R.id.action_add:
                Intent intent = new Intent(this, PublishShareActivity.class);
                // The id is read straight from this activity's own intent, so it is null if the
                // caller didn't set EXTRA_ID.
                intent.putExtra(FeedFragment.EXTRA_OID, getIntent().getStringExtra(EXTRA_ID));
                startActivity(intent);
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Translating by the full screen height moves the root below the visible area over 200 ms.
        mMain.animate().translationY(Screen.getHeight(this)).setDuration(
                200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The real back handling runs only in onAnimationEnd, so the activity finishes
                // after the slide. overridePendingTransition(0, 0) keeps the system exit animation
                // from playing on top of it.
                DetailCommitActivity.super.onBackPressed();
                overridePendingTransition(0, 0);
            }
        }).start();
    }

    private void startIntroAnimation() {
        // Start state: the root is squashed to 10% of its height around drawingStartLocation. For
        // example, with a pivot of 300 the line at y=300 stays put while the content grows above
        // and below it. The input bar starts 200 px lower.
        mMain.setScaleY(0.1f);
        mMain.setPivotY(drawingStartLocation);
        mLLAddComment.setTranslationY(200);

        // Grows the root to full height in 200 ms, accelerating, then chains animateContent from
        // onAnimationEnd.
        mMain.animate()
                .scaleY(1)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateContent();
                    }
                })
                .start();
    }

    private void animateContent() {
        // The list is filled only after the scale has finished, so rows appear inside the
        // full-size view.
        mCommentsAdapter.updateItems();
        mLLAddComment.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).setDuration(200).start();
    }

    private boolean validateComment() {
        // TextUtils.isEmpty is true for null or zero length, so text made only of spaces passes.
        if (TextUtils.isEmpty(mEtComment.getText())) {
            mBtnSendComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            return false;
        }

        return true;
    }

}
