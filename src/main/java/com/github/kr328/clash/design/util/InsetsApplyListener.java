/*
 * Converts window insets to start/end insets for the view's layout direction and passes them to a
 * callback. On a landscape screen wider than a minimum width, the side insets are widened so the
 * content keeps a limited width, centered, and the sides never fall below the system insets. The
 * method then returns the insets instead of consuming them.
 */
package com.github.kr328.clash.design.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.aerofleck.odyssey.R;

// Window Insets应用监听器实现
public final class InsetsApplyListener implements View.OnApplyWindowInsetsListener {
  public final androidx.room.ArgumentAction insetsCallback;

  public InsetsApplyListener(androidx.room.ArgumentAction insetsCallback) {
    this.insetsCallback = insetsCallback;
  }

  @Override
  public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
    WindowInsetsCompat windowInsets = WindowInsetsCompat.toWindowInsetsCompat(insets, null);
    Insets maxInsetsCompat = windowInsets.getInsets(519);

    com.github.kr328.clash.design.ui.Insets maxInsets;
    // In right-to-left layouts, right becomes start and left becomes end, so the code below works
    // in start/end terms.
    if (v.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
      maxInsets = new com.github.kr328.clash.design.ui.Insets(
          maxInsetsCompat.left,
          maxInsetsCompat.top,
          maxInsetsCompat.right,
          maxInsetsCompat.bottom
      );
    } else {
      maxInsets = new com.github.kr328.clash.design.ui.Insets(
          maxInsetsCompat.right,
          maxInsetsCompat.top,
          maxInsetsCompat.left,
          maxInsetsCompat.bottom
      );
    }

    Context context = v.getContext();
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();

    final int minWidth = context.getResources().getDimensionPixelSize(R.dimen.surface_landscape_min_width);
    final int currentWidth = metrics.widthPixels;
    final int currentHeight = metrics.heightPixels;

    // 如果是横向且当前宽度大于横向最小宽度,则重新计算
    if (currentWidth > currentHeight && currentWidth > minWidth) {
      // Content width is the larger of screen height and the minimum width, capped at screen
      // width. With width 2000, height 1000 and minimum 800, the content gets 1000 and 1000 is
      // left for the sides.
      final int landscapeWidth = currentHeight >= minWidth ? currentHeight : minWidth;
      // 当前横向占用的宽度
      final int landscapeUsedWith = currentWidth <= landscapeWidth ? currentWidth : landscapeWidth;
      // 横向最小需要剩下的尺寸
      int remainInsetsWidth = currentWidth - landscapeUsedWith;
      {
        final int maxInsetsWidth = maxInsets.start + maxInsets.end;
        // The space left for the sides is never less than the sum of the system start and end
        // insets.
        if (remainInsetsWidth < maxInsetsWidth) {
          remainInsetsWidth = maxInsetsWidth;
        }
      }

      // 重新计算左右边距
      final int halfRemainInsetsWidth = remainInsetsWidth / 2;
      {
        int left = halfRemainInsetsWidth;
        int right = halfRemainInsetsWidth;
        // Halving can fall below one side's own inset. With start 300, end 0 and 300 remaining,
        // each half is 150, so left is raised back to 300.
        if (left < maxInsets.start) {
          left = maxInsets.start;
        }
        if (right < maxInsets.end) {
          right = maxInsets.end;
        }
        maxInsets = new com.github.kr328.clash.design.ui.Insets(
            left,
            maxInsets.top,
            right,
            maxInsets.bottom
        );
      }
    }

    insetsCallback.invoke(maxInsets);

    WindowInsets consumed = windowInsets.toWindowInsets();
    // If the conversion gives null, the original insets are returned.
    if (consumed == null) {
      return insets;
    }

    return consumed;
  }
}
