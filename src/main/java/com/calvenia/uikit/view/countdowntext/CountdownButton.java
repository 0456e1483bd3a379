/*
 * A button that creates its countdown helper with 60 and lets setTotalTime overwrite the helper's
 * totalTime.
 */
package com.calvenia.uikit.view.countdowntext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button whose countdown its owner drives through helper.
 */
public class CountdownButton extends AppCompatButton {
    public final CountdownTextHelper helper;

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new CountdownTextHelper(this, 60);
    }

    public void setTotalTime(int seconds) {
        // The value is stored straight into helper.totalTime with no range check, so zero or
        // negative values pass through unchanged.
        helper.totalTime = seconds;
    }
}
