/*
 * Carries a boolean status and a list of entries, each pairing a long target with a text
 * description, as a mutable bean with no equals, hashCode or other logic.
 */
package com.calvenia.datacenter.http.modules.base.hall.activity.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.List;

@Keep
public class InviteActivityBean {

    private boolean status;
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * content may be null, since the setter accepts null and the getter returns the field as
     * stored.
     */
    public void setContent(@Nullable List<ContentBean> content) {
        this.content = content;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Keep
    public static class ContentBean {

        private long target;
        private String desc;

        public String getDesc() {
            return desc;
        }

        public long getTarget() {
            return target;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setTarget(long target) {
            this.target = target;
        }
    }
}
