/*
 * Holds comment texts in memory and binds each to a row's TextView. Binding a row past
 * lastAnimatedPosition slides and fades it in once, staggered by position when delayEnterAnimation
 * is on. updateItems resets that mark so every row animates again, and setAnimationsLocked turns
 * the effect off. addItem takes its text straight from the hosting Activity's comment field, so
 * the context must be that Activity.
 */
package cn.dallavo.edu.app.ui.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import cn.dallavo.edu.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment screen's rows, kept in memory. New rows slide in unless animations are locked.
 */
public class DetailCommitAdapter extends RecyclerView.Adapter<DetailCommitAdapter.CommentViewHolder> {
    private final Context context;
    private final List<String> comments = new ArrayList<>();
    /**
     * Highest position already animated; each position animates at most once until updateItems
     * resets it, and rows scrolled back to are not animated again.
     */
    private int lastAnimatedPosition = -1;
    private boolean animationsLocked = false;
    private boolean delayEnterAnimation = true;

    public DetailCommitAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        runEnterAnimation(holder.itemView, position);
        holder.comment.setText(comments.get(position));
    }

    private void runEnterAnimation(final View view, int position) {
        if (animationsLocked || position <= lastAnimatedPosition) {
            return;
        }
        lastAnimatedPosition = position;
        view.setTranslationY(100);
        view.setAlpha(0f);
        // The start delay is 20 ms per position, e.g. row 5 starts 100 ms late, so the rows appear
        // one after another.
        view.animate().translationY(0).alpha(1f)
                .setStartDelay(delayEnterAnimation ? 20 * position : 0)
                .setInterpolator(new DecelerateInterpolator(2f))
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // The item animator cancels this when it animates an inserted row: end in place.
                        view.setTranslationY(0);
                        view.setAlpha(1f);
                    }
                })
                .start();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /** Shows the rows, sliding in, once the screen's intro is over. */
    public void updateItems() {
        // Resetting to -1 lets every row animate in on the next binding pass.
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /** Adds a row with the text being sent, read from the screen's comment field. */
    public void addItem() {
        // The context is cast to Activity, so any other context throws ClassCastException; the
        // text is taken as-is, even when empty.
        EditText field = (EditText) ((Activity) context).findViewById(R.id.etComment);
        comments.add(field.getText().toString());
        // Only the new last row is announced, so existing rows are not rebound.
        notifyItemInserted(comments.size() - 1);
    }

    public void setAnimationsLocked(boolean animationsLocked) {
        this.animationsLocked = animationsLocked;
    }

    public void setDelayEnterAnimation(boolean delayEnterAnimation) {
        this.delayEnterAnimation = delayEnterAnimation;
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        final TextView comment;

        CommentViewHolder(View view) {
            super(view);
            comment = (TextView) view.findViewById(R.id.tvComment);
        }
    }
}
