/*
 * Holds a parsed list of pop-up messages with value semantics. The outer bean and each MessageBean
 * define equals, hashCode and toString over all their fields, so two parses of the same payload
 * compare equal. Validation mirrors ListBean: a null list is accepted, but a null entry or an
 * entry missing its title or content rejects the whole list. Each entry adds an id, a
 * daily-display flag and a display interval to its title and content.
 */
package com.calvenia.datacenter.http.modules.base.user.message.beans;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvenia.core.IGsonValidator;

import java.util.Objects;

import java.util.List;

@Keep
public class PopListBean implements IGsonValidator {
    private List<MessageBean> messages;

    public boolean equals(Object other) {
        // Exact class comparison rather than instanceof, so an instance of a subclass never equals
        // a PopListBean; the lists are then compared element by element, in order, through
        // MessageBean.equals.
        if (other != null && this.getClass() == other.getClass()) {
            PopListBean bean = (PopListBean)other;
            return Objects.equals(this.messages, bean.messages);
        } else {
            return false;
        }
    }

    public List<MessageBean> getMessages() {
        return this.messages;
    }

    public int hashCode() {
        // Hashes the only field equals compares, so equal beans give equal hashes; a null list
        // hashes to 0.
        return Objects.hashCode(this.messages);
    }

    public boolean isValidFromGson() {
        List<MessageBean> messages = this.messages;
        // A missing list passes, so getMessages may still return null afterwards.
        if (messages == null) {
            return true;
        }
        for (MessageBean item : messages) {
            // A single bad or null entry fails the whole list.
            if (item == null || !item.isValidFromGson()) {
                return false;
            }
        }
        return true;
    }

    public void setMessages(@Nullable List<MessageBean> messages) {
        this.messages = messages;
    }

    @NonNull
    public String toString() {
        // The list's own toString renders each entry through MessageBean.toString.
        return "PopListBean{messages=" + this.messages + '}';
    }

    @Keep
    public static class MessageBean implements IGsonValidator {
        private long id;
        private String title;
        private String content;
        private boolean daily_display_enabled;
        private int display_interval;

        public boolean equals(Object other) {
            if (other != null && this.getClass() == other.getClass()) {
                MessageBean bean = (MessageBean)other;
                // All five fields take part; title and content go through Objects.equals, so two
                // nulls match.
                return this.id == bean.id && this.daily_display_enabled == bean.daily_display_enabled && this.display_interval == bean.display_interval && Objects.equals(this.title, bean.title) && Objects.equals(this.content, bean.content);
            } else {
                return false;
            }
        }

        public String getContent() {
            return this.content;
        }

        public int getDisplay_interval() {
            return this.display_interval;
        }

        public long getId() {
            return this.id;
        }

        public String getTitle() {
            return this.title;
        }

        public int hashCode() {
            // Boxes the same five fields that equals compares, keeping the hash consistent with
            // equality.
            return Objects.hash(new Object[]{this.id, this.title, this.content, this.daily_display_enabled, this.display_interval});
        }

        public boolean isDaily_display_enabled() {
            return this.daily_display_enabled;
        }

        public boolean isValidFromGson() {
            // Only title and content are required; id, the daily flag and the interval keep
            // whatever was parsed, including defaults.
            return this.title != null && this.content != null;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDaily_display_enabled(boolean daily_display_enabled) {
            this.daily_display_enabled = daily_display_enabled;
        }

        public void setDisplay_interval(int display_interval) {
            this.display_interval = display_interval;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @NonNull
        public String toString() {
            // Each quote opens after a label and closes with the next append, giving for example
            // MessageBean{id=3, title='Hi', content='Body', daily_display_enabled=true,
            // display_interval=2}.
            StringBuilder builder = new StringBuilder("MessageBean{id=");
            builder.append(this.id);
            builder.append(", title='").append(this.title);
            builder.append("', content='").append(this.content);
            builder.append("', daily_display_enabled=").append(this.daily_display_enabled);
            builder.append(", display_interval=").append(this.display_interval);
            return builder.append('}').toString();
        }
    }
}
