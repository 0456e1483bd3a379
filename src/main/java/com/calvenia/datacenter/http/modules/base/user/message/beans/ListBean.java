/*
 * Holds a parsed list of messages and checks it after parsing. The outer bean accepts a missing
 * list but rejects the whole list if any single entry is null or fails its own check. Each entry
 * carries a creation time, a title, a body and an optional second body.
 */
package com.calvenia.datacenter.http.modules.base.user.message.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.calvenia.core.IGsonValidator;

import java.util.List;

@Keep
public class ListBean implements IGsonValidator {

    private List<MessageBean> messages;

    @Override
    public boolean isValidFromGson() {
        List<MessageBean> messages = this.messages;
        // A missing list is accepted, so getMessages can still return null after a payload passes
        // this check.
        if (messages == null) {
            return true;
        }
        for (MessageBean item : messages) {
            // One null entry, or one entry without a title or content, rejects the whole list
            // rather than just that entry.
            if (item == null || !item.isValidFromGson()) {
                return false;
            }
        }
        return true;
    }

    @Keep
    public static class MessageBean implements IGsonValidator {
        private long create_time;
        private String title;
        private String content;
        @Nullable
        private String content2;

        public String getContent() {
            return content;
        }

        @Nullable
        public String getContent2() {
            return content2;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public boolean isValidFromGson() {
            // Only title and content are required; create_time is not checked, and content2 is
            // allowed to stay null.
            return title != null && content != null;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setContent2(@Nullable String content2) {
            this.content2 = content2;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public List<MessageBean> getMessages() {
        return messages;
    }

    public void setMessages(@Nullable List<MessageBean> messages) {
        this.messages = messages;
    }
}
