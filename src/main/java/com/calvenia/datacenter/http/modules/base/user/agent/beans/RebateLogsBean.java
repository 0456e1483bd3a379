/*
 * Reply listing rebate records. Each LogBean ties a nullable account to a creation time, the base
 * amount, the rebate amount and the rebate ratio.
 */
package com.calvenia.datacenter.http.modules.base.user.agent.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import java.util.List;

@Keep
public class RebateLogsBean {
    private List<LogBean> logs;

    public List<LogBean> getLogs() {
        return logs;
    }

    @Keep
    public static class LogBean {
        private long id;
        @Nullable
        private String account;
        private long create_time;
        private double amount;
        private double rebate_amount;
        /**
         * rebate_ratio is a float, while both amounts are doubles. Nothing here recomputes
         * rebate_amount from amount and ratio; each value is read as sent.
         */
        private float rebate_ratio;

        public long getId() {
            return id;
        }

        @Nullable
        public String getAccount() {
            return account;
        }

        public long getCreate_time() {
            return create_time;
        }

        public double getAmount() {
            return amount;
        }

        public double getRebate_amount() {
            return rebate_amount;
        }

        public float getRebate_ratio() {
            return rebate_ratio;
        }
    }
}
