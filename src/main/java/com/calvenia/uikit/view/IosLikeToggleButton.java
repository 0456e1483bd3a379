/*
 * Draws a pill-shaped on/off switch and animates its knob between the two ends. A click flips
 * checked, runs the animator from 0 to 1 or back, and reports the new state to the listener. Every
 * animator frame goes through updateProgress, which sets the knob position, the grey band size and
 * the blended fill color, then asks for a redraw. onLayout must run before any frame, since it
 * sets the geometry that updateProgress and onDraw read. setEnabled snaps to the end state, so a
 * disabled switch is painted grey.
 */
package com.calvenia.uikit.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.aerofleck.odyssey.R;
import com.calvenia.uikit.util.SizeUtils;

public class IosLikeToggleButton extends View {

    public final RectF rect = new RectF();
    /**
     * Gap in pixels between the knob's travel limits and the track ends; the knob diameter is four
     * of these smaller than the view height.
     */
    public final int knobInset = SizeUtils.dpToPx(1.0F);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int activeColor;
    public final int inactiveColor;
    public final int trackColor;
    public final int knobColor;
    public final ValueAnimator animator;
    /**
     * Set in onLayout to half the smaller side, so the track ends are semicircles; centerY gets
     * the same value.
     */
    public float cornerRadius;
    /**
     * Track fill color, blended from inactiveColor at progress 0 to the active color (or
     * inactiveColor when disabled) at progress 1.
     */
    public int currentColor;
    public float centerY;
    public float trackRight;
    public float knobMinX;
    public float knobMaxX;
    public int knobDiameter;
    public float knobX;
    /**
     * Height of the grey band drawn right of the knob; it is zero after layout, so no band is
     * drawn until the first progress update.
     */
    public float pressHaloSize;
    public boolean checked = false;
    /**
     * Progress value for the unchecked end of the animation.
     */
    public static final int DEFAULT_STATE = 0;

    public Listener toggleListener;
    public IosLikeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        activeColor = ContextCompat.getColor(getContext(), R.color.uikit_color_primary);
        inactiveColor = Color.parseColor("#E6E7E8");
        trackColor = inactiveColor;
        knobColor = Color.WHITE;

        currentColor = trackColor;
        animator = new ValueAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // The animator only runs over the float values set in animateTo, so this is the
                // progress between 0 and 1.
                final float fraction = (Float) animation.getAnimatedValue();
                updateProgress(fraction);
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(200);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checked=!checked;
                animateTo(checked);
                // The listener is told at once, while the knob animation has only just started.
                if (toggleListener!=null){
                    toggleListener.onChanged(checked);
                }
            }
        });
    }

    /**
     * Linear interpolation a + amount * (b - a); dividing by (1 - 0) leaves amount unchanged.
     * Example: lerp(0.25, 32, 78) = 32 + 0.25 * 46 = 43.5.
     */
    public static float lerp(float amount, float a, float b) {
        return ((amount - 0) / (1 - 0)) * (b - a) + a;
    }

    public final void updateProgress(float progress) {
        float centerX = lerp(progress, knobMinX, knobMaxX);
        knobX = centerX;
        float inverseProgress = 1 - progress;
        // The band shrinks as the switch turns on: it is the full knob diameter at progress 0 and
        // 10 pixels at progress 1.
        pressHaloSize = lerp(inverseProgress, 10, knobDiameter);
        int active_r;int active_g;int active_b;int inactive_r;int inactive_b;int inactive_g;
        // When disabled, both ends of the blend are inactiveColor, so the track stays grey at any
        // progress.
        if (isEnabled()){
            active_r=Color.red(activeColor);
            active_g=Color.green(activeColor);
            active_b=Color.blue(activeColor);
        }else{
            active_r=Color.red(inactiveColor);
            active_g=Color.green(inactiveColor);
            active_b=Color.blue(inactiveColor);
        }
        inactive_r=Color.red(inactiveColor);
        inactive_g=Color.green(inactiveColor);
        inactive_b=Color.blue(inactiveColor);
        // Progress 1 gives the active channel and progress 0 the inactive one; the cast truncates
        // toward zero.
        int r=(int)lerp(inverseProgress,active_r,inactive_r);
        int g=(int)lerp(inverseProgress,active_g,inactive_g);
        int b=(int)lerp(inverseProgress,active_b,inactive_b);

        // Each channel is clamped to 0..255, and Color.rgb sets alpha to 255, so the result is
        // fully opaque.
        currentColor=Color.rgb(Math.min(Math.max(r,0),255),Math.min(Math.max(g,0),255),Math.min(Math.max(b,0),255));

        // invalidate may only be called on the UI thread; postInvalidate schedules the redraw from
        // any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * The animation always runs from one end to the other, so a click during an animation restarts
     * from the opposite end, not from the current knob position.
     */
    public final void animateTo(boolean newChecked) {
        if (newChecked) {
            animator.setFloatValues(DEFAULT_STATE, 1f);
        } else {
            animator.setFloatValues(1f, DEFAULT_STATE);
        }
        animator.start();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float width = getWidth();
        final float height = getHeight();

        final RectF rect = this.rect;

        // First layer: the whole view as a pill in the blended color.
        rect.set(0,0,width, height);
        paint.setColor(currentColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // Second layer: a grey pill from the knob center to past the right track end, covering the
        // colored fill there so the off side reads grey.
        if (pressHaloSize > 0) {
            final float pressHaloRadius = pressHaloSize * .5f;
            rect.set(
                    knobX - pressHaloRadius,
                    centerY - pressHaloRadius,
                    trackRight + pressHaloRadius,
                    centerY + pressHaloRadius
            );
            paint.setColor(trackColor);
            canvas.drawRoundRect(rect, pressHaloRadius, pressHaloRadius, paint);
        }

        // Knob & track share the knob center coordinates
        final float epsilon=1f;
        // Third layer: a shape of the track's height around the knob in the blended color, drawn
        // over the grey band so the band starts at the knob's edge.
        rect.set(
                knobX - epsilon - cornerRadius,
                centerY - cornerRadius,
                knobX + 1.1f + cornerRadius,
                centerY + cornerRadius
        );
        paint.setColor(currentColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // Last layer: the white knob, a circle of knobDiameter centered on knobX.
        final float knobRadius = knobDiameter * .5f;
        rect.set(
                knobX - knobRadius,
                centerY - knobRadius,
                knobX + knobRadius,
                centerY + knobRadius
        );
        paint.setColor(knobColor);
        canvas.drawRoundRect(rect, knobRadius, knobRadius, paint);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int w = getWidth();
        final int h = getHeight();

        // Example with a 110 by 60 pixel view and knobInset 2: cornerRadius and centerY are 30,
        // trackRight is 80, knob travel runs from 32 to 78, and knobDiameter is 52.
        cornerRadius = centerY = Math.min(w, h) * .5f;
        trackRight = w - cornerRadius;
        knobMinX = cornerRadius + knobInset;
        knobMaxX = trackRight - knobInset;
        knobDiameter = h - (knobInset * 4);
        // Places the knob at the end matching checked, without animating.
        knobX = checked ? knobMaxX : knobMinX;
        pressHaloSize = 0;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int measureWidthSize;
        // A wrap-content or unconstrained width becomes an exact 55 dp; an exact width from the
        // parent is kept.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            measureWidthSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, Resources.getSystem().getDisplayMetrics());
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measureWidthSize, MeasureSpec.EXACTLY);
        }

        mode = MeasureSpec.getMode(heightMeasureSpec);
        int measureHeightSize;
        // Height follows the same rule, with 30 dp as the default.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            measureHeightSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, Resources.getSystem().getDisplayMetrics());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeightSize, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Cancelling first stops a running animation from overwriting the snapped state with a
        // later frame.
        animator.cancel();
        // Snaps to the end for the current state and repaints in the enabled or disabled color.
        updateProgress(checked ? 1 : 0);
    }


    /**
     *  开关的监听器
     */
    public interface Listener{
        /**
         * Receives the state after a click has flipped it.
         */
        public void onChanged(boolean newState);
    }

    public void setToggleChangedListener(Listener listener){
        this.toggleListener=listener;
    }

}
