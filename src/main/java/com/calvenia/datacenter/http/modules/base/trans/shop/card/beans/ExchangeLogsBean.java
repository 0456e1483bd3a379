/*
 * Reply listing card exchange records. Each LogBean pairs the plan price entry that was gained
 * with a status text, a trade number and a creation time; the plan and either text may be null.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.card.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import java.util.List;

@Keep
public class ExchangeLogsBean {
    private List<LogBean> logs;

    public List<LogBean> getLogs() {
        return logs;
    }

    /**
     * The nested bean is kept as well, so its field names survive shrinking and still match the
     * reply keys.
     */
    @Keep
    public static class LogBean {
        @Nullable
        private PlansBean.PlanPriceBean plan;
        @Nullable
        private String status;
        @Nullable
        private String trade_no;
        private long create_time;

        @Nullable
        public PlansBean.PlanPriceBean getPlan() {
            return plan;
        }

        @Nullable
        public String getStatus() {
            return status;
        }

        @Nullable
        public String getTrade_no() {
            return trade_no;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
