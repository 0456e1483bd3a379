/*
 * Copies each animation frame's value onto the controller's app bar as its elevation.
 */
package com.github.kr328.clash.design.util;

import android.animation.ValueAnimator;

// 动画更新时更新高度
public final class ElevationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  public final AppBarElevationController controller;

  public ElevationUpdateListener(AppBarElevationController controller) {
    this.controller = controller;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    // The animator must produce Float values; any other type makes this cast throw.
    controller.appBar.setElevation((Float) animation.getAnimatedValue());
  }
}
