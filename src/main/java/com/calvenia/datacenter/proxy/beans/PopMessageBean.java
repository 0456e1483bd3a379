/*
 * Pairs a pop-up message from PopListBean with a showTime value. showTime stays 0 when the
 * one-argument or no-argument constructor is used, and message is null after the no-argument
 * constructor until setMessage runs.
 */
package com.calvenia.datacenter.proxy.beans;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.calvenia.datacenter.http.modules.base.user.message.beans.PopListBean;

/**
 * description: 弹出消息
 */
@Keep
public class PopMessageBean {

    private PopListBean.MessageBean message;
    private long showTime;

    public PopMessageBean() {

    }

    public PopMessageBean(@NonNull PopListBean.MessageBean message) {
        this.message = message;
    }

    /**
     * The only constructor that sets showTime. The others leave it at 0, so callers that compare
     * show times must treat 0 as never set.
     */
    public PopMessageBean(@NonNull PopListBean.MessageBean message, long showTime) {
        this.message = message;
        this.showTime = showTime;
    }

    public PopListBean.MessageBean getMessage() {
        return message;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setMessage(PopListBean.MessageBean message) {
        this.message = message;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }
}
