/*
 * Fetches the scrolling notices once and keeps a record of pop-up notices already shown.
 * isPopupShown searches the PopNoticeProxy list by notice id. recordPopup adds a notice stamped
 * with the server time, then writes the whole list as JSON to MMKV.
 */
package com.calvenia.datacenter.manager.notice;

import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;
import com.calvenia.datacenter.proxy.PopNoticeProxy;
import com.calvenia.datacenter.proxy.beans.PopNoticeBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the scrolling notices and remembers which pop-up notices were already shown.
 */
public class NoticesManager {

    public interface Listener {
        void onNoticesChanged(NoticesV2Bean notices);
    }

    public static NoticesManager instance;

    public Listener listener;
    public boolean started;
    public NoticesV2Bean notices;

    public static NoticesManager getInstance() {
        if (instance == null) {
            instance = new NoticesManager();
        }
        return instance;
    }

    public final void start() {
        if (started) {
            return;
        }
        // Set before the request is sent, so calling start again does not retry a failed load.
        started = true;
        new HttpBuilder("/api/hall/noticesV2")
                .executeAs(NoticesV2Bean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConsumerSingleObserver<NoticesV2Bean>(notices -> {
                    this.notices = notices;
                    if (listener != null) {
                        listener.onNoticesChanged(notices);
                    }
                }, new DataCenterRxHandler(7)));
    }

    public final boolean isPopupShown(NoticesV2Bean.NoticeBean notice) {
        List<PopNoticeBean> shown = PopNoticeProxy.getInstance().notices;
        if (shown != null) {
            for (PopNoticeBean bean : shown) {
                // Records whose notice is null are skipped instead of causing a failure.
                if (bean.getNotice() != null && bean.getNotice().getId() == notice.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void recordPopup(NoticesV2Bean.NoticeBean notice) {
        // An already shown notice is not added twice, so the list holds one record per id.
        if (isPopupShown(notice)) {
            return;
        }
        PopNoticeProxy proxy = PopNoticeProxy.getInstance();
        // Copied into a new list, so the proxy's list is replaced whole and never changed in
        // place.
        List<PopNoticeBean> shown = proxy.notices == null ? new ArrayList<>() : new ArrayList<>(proxy.notices);
        // The time comes from CommonRepository.getServerTime, not from the device clock.
        shown.add(new PopNoticeBean(notice, CommonRepository.getServerTime()));
        proxy.notices = shown;
        MMKV.mmkvWithID("data_center").encode("data_center_pop_notices", new Gson().toJson(shown));
    }
}
