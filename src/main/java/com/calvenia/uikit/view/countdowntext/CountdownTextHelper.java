package com.calvenia.uikit.view.countdowntext;

import android.widget.TextView;

import com.aerofleck.odyssey.R;

/**
 * One tick of a countdown on a TextView: shows the seconds left and posts itself again a second
 * later; at 0 it puts the default text back and enables the view.
 */
public class CountdownTextHelper implements Runnable {
    public final TextView textView;
    public CharSequence defaultText;
    public int remainingTime;
    public int totalTime;

    public CountdownTextHelper(TextView textView, int totalTime) {
        this.textView = textView;
        this.totalTime = totalTime;
        this.defaultText = textView.getText();
    }

    /**
     * Starts again from totalTime, with the view disabled while it counts.
     */
    public void start() {
        textView.removeCallbacks(this);
        if (remainingTime <= 0) {
            defaultText = textView.getText();
        }
        textView.setEnabled(false);
        remainingTime = totalTime;
        textView.post(this);
    }

    @Override
    public void run() {
        if (remainingTime <= 0) {
            textView.setText(defaultText);
            textView.setEnabled(true);
            return;
        }
        textView.setText(textView.getContext().getString(R.string.uikit_countdown_format, remainingTime));
        remainingTime--;
        textView.postDelayed(this, 1000);
    }
}
