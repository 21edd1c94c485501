/*
 * Switches between a send label and a sent label. setCurrentState(STATE_DONE) disables the button
 * and posts a 2-second reset back to STATE_SEND, and every click is passed on to the single
 * OnSendClickListener if one is set.
 */
package cn.dallavo.edu.app.ui.detail;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * The comment bar's send button: state 0 offers to send; state 1 shows that a comment was sent
 * and goes back to 0 after a moment.
 */
public class SendCommentButton extends AppCompatButton implements View.OnClickListener {
    public static final int STATE_SEND = 0;
    public static final int STATE_DONE = 1;
    private static final long RESET_STATE_DELAY_MILLIS = 2000;

    public interface OnSendClickListener {
        void onSendClickListener(View v);
    }

    private OnSendClickListener onSendClickListener;

    private final Runnable revertStateRunnable = new Runnable() {
        @Override
        public void run() {
            setCurrentState(STATE_SEND);
        }
    };

    public SendCommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setCurrentState(STATE_SEND);
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        onSendClickListener = listener;
    }

    public void setCurrentState(int state) {
        // Clearing the pending reset first means only the latest change schedules a revert, so
        // setting DONE twice keeps the button done for the full 2 s after the second call.
        removeCallbacks(revertStateRunnable);
        setText(state == STATE_DONE ? "已发送" : "发送");
        // Only STATE_SEND enables the button, and only STATE_DONE schedules the revert.
        setEnabled(state == STATE_SEND);
        if (state == STATE_DONE) {
            postDelayed(revertStateRunnable, RESET_STATE_DELAY_MILLIS);
        }
    }

    @Override
    public void onClick(View v) {
        if (onSendClickListener != null) {
            onSendClickListener.onSendClickListener(v);
        }
    }
}
