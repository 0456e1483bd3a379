/*
 * Single-line text view that shows a notice's title and keeps that notice, so the view stays tied
 * to what it displays.
 */
package com.calvenia.vpn.manager.notice;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;

public class NoticeItemView extends AppCompatTextView {
  public NoticesV2Bean.NoticeBean notice;

  public NoticesV2Bean.NoticeBean getNotice() {
    return notice;
  }

  public void setNotice(NoticesV2Bean.NoticeBean notice) {
    this.notice = notice;
    // A null notice throws here, because its title is read directly.
    this.setText(notice.getTitle());
  }

  public NoticeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
