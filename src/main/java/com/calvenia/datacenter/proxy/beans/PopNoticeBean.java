/*
 * Pairs a pop-up notice from NoticesV2Bean with a showTime value. showTime stays 0 unless the
 * two-argument constructor or setShowTime sets it.
 */
package com.calvenia.datacenter.proxy.beans;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;

/**
 * description: 弹出公告
 */
@Keep
public class PopNoticeBean {

    private NoticesV2Bean.NoticeBean notice;
    private long showTime;

    public PopNoticeBean() {

    }

    public PopNoticeBean(@NonNull NoticesV2Bean.NoticeBean notice) {
        this.notice = notice;
    }

    public PopNoticeBean(@NonNull NoticesV2Bean.NoticeBean notice, long showTime) {
        this.notice = notice;
        this.showTime = showTime;
    }

    public @NonNull NoticesV2Bean.NoticeBean getNotice() {
        return notice;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setNotice(@NonNull NoticesV2Bean.NoticeBean notice) {
        this.notice = notice;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }
}
