/*
 * A title bar that inflates a layout with a back arrow and a title and reads its initial state
 * from XML attributes. Those attributes are back-arrow visibility (default shown), title (only if
 * present) and style (default 0). Style 0 uses the dark arrow and the kit text color; any other
 * int switches to a white arrow and white text. Back taps go to an IndexedClickListener built with
 * this view. The Listener is only stored here, through setListener.
 */
package com.calvenia.vpn.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ExecutorShutdownUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.aerofleck.odyssey.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ExecutorService;

import listeners.IndexedClickListener;

public class CommonNavView extends ConstraintLayout {
    public final ImageView backButton;

    @Nullable
    public Listener listener;

    /**
     * Starts at 0, equal to the attribute default, so the constructor's setStyle(0) returns early
     * and the inflated layout's own arrow and text color stay as they are.
     */
    public int style = 0;
    public final TextView titleView;

    public interface Listener {
        void onNavBack();
    }

    /**
     * Source-only marker with no listed values and no runtime check, so setStyle accepts any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {
    }

    /**
     * Declared to throw Exception because the release path below may call AutoCloseable.close,
     * which is declared to throw it.
     */
    public CommonNavView(@NonNull Context context, @Nullable AttributeSet attrs) throws Exception {
        super(context, attrs, 0);
        View.inflate(context, R.layout.app_common_nav, this);
        backButton = (ImageView) findViewById(R.id.iv_return);
        titleView = (TextView) findViewById(R.id.tv_title);

        // Read: whether the back button shows (default true), the style (default 0) and the title.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.calvenia.vpn.R.styleable.CommonNavView, 0, 0);
        // The styled array is released on both paths: the catch releases it and rethrows the
        // original error, attaching any release failure as suppressed.
        try {
            backButton.setVisibility(typedArray.getBoolean(com.calvenia.vpn.R.styleable.CommonNavView_cnvBackVisible, true) ? View.VISIBLE : View.GONE);
            if (typedArray.hasValue(com.calvenia.vpn.R.styleable.CommonNavView_cnvTitle)) {
                setTitle(typedArray.getString(com.calvenia.vpn.R.styleable.CommonNavView_cnvTitle));
            }
            setStyle(typedArray.getInt(com.calvenia.vpn.R.styleable.CommonNavView_cnvStyle, 0));
        } catch (Throwable th) {
            if (typedArray != null) {
                try {
                    // Release takes the first kind that matches: close for AutoCloseable, shutdown
                    // for ExecutorService, otherwise recycle.
                    if (typedArray instanceof AutoCloseable) {
                        ((AutoCloseable) typedArray).close();
                    } else if (typedArray instanceof ExecutorService) {
                        ExecutorShutdownUtil.shutdownExecutorService((ExecutorService) typedArray);
                    } else {
                        typedArray.recycle();
                    }
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        // Normal-path release, in the same order as the failure path.
        if (typedArray instanceof AutoCloseable) {
            ((AutoCloseable) typedArray).close();
        } else if (typedArray instanceof ExecutorService) {
            ExecutorShutdownUtil.shutdownExecutorService((ExecutorService) typedArray);
        } else {
            typedArray.recycle();
        }
        // Attached only after the attributes are read, so a failed read leaves the back button
        // without a click handler.
        backButton.setOnClickListener(new IndexedClickListener(this, 0));
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void setStyle(@Style int style) {
        // Skipping an unchanged value avoids reloading the drawable and color; it also means a
        // first call with 0 does nothing.
        if (this.style == style) {
            return;
        }
        this.style = style;
        if (style == 0) {
            backButton.setImageResource(R.drawable.app_arrow_left);
            titleView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.uikit_color_text, null));
        } else {
            // Every non-zero value, such as 1 or -1, takes the white variant.
            backButton.setImageResource(R.drawable.app_arrow_left_white);
            titleView.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
