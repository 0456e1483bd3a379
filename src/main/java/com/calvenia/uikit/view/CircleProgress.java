/*
 * Shows a pie-shaped wedge of a square background bitmap, sized by progress, where 1 gives the
 * full circle. setBackgroundResId decodes the bitmap. onSizeChanged scales it to the view's
 * shorter side and computes arcRect. onDraw fills a pie over arcRect in an offscreen layer, then
 * paints the bitmap with SRC_IN so only the wedge shows. The direction and reverse flags choose
 * which part of the circle the wedge covers; each setter skips equal values and invalidates.
 */
package com.calvenia.uikit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * <p>圆形进度条</p>
 */
public class CircleProgress extends View {

    public int backgroundResId;

    /**
     * Only stored and returned; drawing does not read it.
     */
    public float duration;

    public float progress;

    public boolean clockwise;

    public boolean reverse;

    public Bitmap backgroundBitmap;

    public RectF arcRect;

    public MaskProgressListener listener;

    /**
     * One paint is shared by the arc and the bitmap; its transfer mode is switched on and off
     * inside onDraw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 构造函数
     */
    public CircleProgress(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public float getDuration() {
        return duration;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        // Nothing is drawn until a bitmap exists and onSizeChanged has computed arcRect.
        if (backgroundBitmap != null && arcRect != null) {
            final float top = (getHeight() - backgroundBitmap.getHeight()) / 2.0F;
            final float right = backgroundBitmap.getWidth();
            final int height = getHeight();
            // The layer is bounded to the bitmap area, so SRC_IN composites against the pie alone
            // and not against content already on the canvas.
            canvas.saveLayer(0.0F, top, right, (backgroundBitmap.getHeight() + height) / 2.0F, null);
            // 从顶部 (-90°) 开始计算扇形
            float startAngle = -90.0F;
            final float sweepAngle;
            // For progress 0.25: reverse clockwise gives start 0 and sweep 270, the remaining
            // three quarters. Reverse counter-clockwise gives start -90 and sweep 270. Forward
            // counter-clockwise gives start 180 and sweep 90, ending at the top. Forward clockwise
            // gives start -90 and sweep 90.
            if (reverse) {
                if (clockwise) {
                    startAngle = -90.0F + progress * 360.0F;
                    sweepAngle = 270.0F - startAngle;
                } else {
                    sweepAngle = (1.0F - progress) * 360.0F;
                }
            } else {
                if (!clockwise) {
                    startAngle = 270.0F - progress * 360.0F;
                }
                sweepAngle = progress * 360.0F;
            }
            // useCenter true closes the arc through the centre, so the shape is a pie slice rather
            // than a ring.
            canvas.drawArc(arcRect, startAngle, sweepAngle, true, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(backgroundBitmap, 0.0F, top, paint);
            // Clearing the mode stops the next onDraw from drawing its arc with SRC_IN.
            paint.setXfermode(null);
            canvas.restore();
        }
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 200x300 view gives size 200, top 50 and bottom 250, a square centred
        // vertically and aligned to the left edge.
        final int size = Math.min(w, h);
        final Bitmap bitmap = backgroundBitmap;
        if (bitmap != null) {
            // The scaled bitmap replaces the field, so a later resize scales from this copy rather
            // than from the decoded resource.
            final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
            final float top = (getHeight() - scaled.getHeight()) / 2.0F;
            final float right = scaled.getWidth();
            final int height = getHeight();
            final float bottom = (scaled.getHeight() + height) / 2.0F;
            arcRect = new RectF(0.0F, top, right, bottom);
            backgroundBitmap = scaled;
        }
    }

    /**
     * 设置背景资源id
     */
    public void setBackgroundResId(final int backgroundResId) {
        // An unchanged id returns early; an id of 0 or below clears the bitmap.
        if (this.backgroundResId == backgroundResId) return;
        this.backgroundResId = backgroundResId;
        backgroundBitmap = backgroundResId > 0
                ? BitmapFactory.decodeResource(getResources(), this.backgroundResId)
                : null;
        // When the view is already laid out, onSizeChanged will not fire again, so scaling and
        // arcRect are recomputed here.
        if (backgroundBitmap != null && getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidate();
    }

    /**
     * 设置是否顺时针
     */
    public void setClockwise(final boolean clockwise) {
        if (this.clockwise == clockwise) return;
        this.clockwise = clockwise;
        invalidate();
    }

    public void setDuration(final float duration) {
        this.duration = duration;
    }

    public void setListener(@Nullable final MaskProgressListener listener) {
        this.listener = listener;
    }

    public void setProgress(final float progress) {
        if (this.progress == progress) return;
        this.progress = progress;
        invalidate();
    }

    /**
     * 设置是否反向
     */
    public void setReverse(final boolean reverse) {
        if (this.reverse == reverse) return;
        this.reverse = reverse;
        invalidate();
    }

    /**
     * 进度变化监听器
     */
    public interface MaskProgressListener {
    }
}
