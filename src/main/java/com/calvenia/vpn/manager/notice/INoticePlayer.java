package com.calvenia.vpn.manager.notice;

import androidx.activity.NoticeQueueStep;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;

/**
 * 标注公告播放角色
 */
public interface INoticePlayer {
    /**
     * 标记是否空闲
     */
    boolean isIdle();

    /**
     * 播放
     * @param notice         通告
     * @param finalTasks 播放完成之后动作
     */
    void play(NoticesV2Bean.NoticeBean notice, NoticeQueueStep finalTasks);

    /**
     * 获取当前正在播放的通告
     */
    NoticesV2Bean.NoticeBean getPlayingNotice();
}
