/*
 * Reply listing traffic records. Each LogBean holds an id, a time and a traffic amount, all stored
 * as longs with no unit fixed here; the list and its entries are kept so their field names match
 * the reply keys.
 */
package com.calvenia.datacenter.http.modules.base.user.traffic.beans;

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
        private long time;
        private long traffic;

        public long getId() {
            return id;
        }

        public long getTime() {
            return time;
        }

        public long getTraffic() {
            return traffic;
        }
    }
}
