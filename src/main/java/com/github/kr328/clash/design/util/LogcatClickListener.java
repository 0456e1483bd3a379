/*
 * Forwards every click on the view it is attached to, to the click handler of the activity's
 * design, whichever view was clicked.
 */
package com.github.kr328.clash.design.util;

import android.view.View;

import com.github.kr328.clash.LogcatActivity;

// 日志点击监听
public final class LogcatClickListener implements View.OnClickListener {
  public final LogcatActivity activity;

  public LogcatClickListener(LogcatActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    this.activity.getDesign().getClickHandler().handleClick();
  }
}
