package com.calvenia.uikit.view.countdowntext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that counts down from 60 seconds after start(), e.g. a "send code" link.
 */
public class CountdownTextView extends AppCompatTextView {
    public final CountdownTextHelper helper;

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new CountdownTextHelper(this, 60);
    }

    public void start() {
        helper.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(helper);
        super.onDetachedFromWindow();
    }
}
