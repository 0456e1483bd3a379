/*
 * Reply listing account records. Each LogBean holds an id, a nullable description, a creation time
 * and an amount stored as a double.
 */
package com.calvenia.datacenter.http.modules.base.user.account.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import java.util.List;

@Keep
public class LogsBean {
    private List<LogBean> logs;

    public List<LogBean> getLogs() {
        return logs;
    }

    @Keep
    public static class LogBean {
        private long id;
        /**
         * A record may come without desc, so the field and its getter are both marked Nullable.
         */
        @Nullable
        private String desc;
        private long create_time;
        private double amount;

        public long getId() {
            return id;
        }

        @Nullable
        public String getDesc() {
            return desc;
        }

        public long getCreate_time() {
            return create_time;
        }

        public double getAmount() {
            return amount;
        }
    }
}
