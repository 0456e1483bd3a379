/*
 * Holds a list of notices, each with an id, title, content, notify time and popup flag. It offers
 * a validity check that fails when any entry is null or lacks its title or content. Each notice
 * can also travel through an Android Parcel, writing and reading its five fields in one fixed
 * order. Both the list holder and the notice give value equality over all their fields.
 */
package com.calvenia.datacenter.http.modules.base.hall.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvenia.core.IGsonValidator;

import java.util.Objects;

import java.util.List;

@Keep
public class NoticesV2Bean implements IGsonValidator {
    private List<NoticeBean> notices;

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        NoticesV2Bean that = (NoticesV2Bean) o;
        return Objects.equals(notices, that.notices);
    }

    public List<NoticeBean> getNotices() {
        return notices;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(notices);
    }

    @Override
    public boolean isValidFromGson() {
        // A null list counts as valid, and an empty list passes because the loop never runs. A
        // list such as [valid, null] fails on its second entry.
        if (notices == null) return true;
        for (NoticeBean notice : notices) {
            if (notice == null || !notice.isValidFromGson()) return false;
        }
        return true;
    }

    public void setNotices(@Nullable List<NoticeBean> notices) {
        this.notices = notices;
    }

    @Keep
    public static class NoticeBean implements IGsonValidator, Parcelable {

        /**
         * CREATOR is the static factory that Parcelable requires. It rebuilds each notice through
         * the private Parcel constructor, and newArray only sizes an array of nulls.
         */
        public static final Creator<NoticeBean> CREATOR = new Creator<NoticeBean>() {
            @Override
            public NoticeBean createFromParcel(Parcel in) {
                return new NoticeBean(in);
            }

            @Override
            public NoticeBean[] newArray(int size) {
                return new NoticeBean[size];
            }
        };
        /**
         * 公告id
         */
        private long id;
        /**
         * 标题
         */
        private String title;
        /**
         * 内容
         */
        private String content;
        /**
         * 推送日期
         */
        private long notify_time;
        /**
         * 是否弹窗提示
         */
        private boolean popup;

        /**
         * The public no-argument constructor leaves every field at its default of 0, null or
         * false, so the fields can be filled in one by one.
         */
        public NoticeBean() {
        }

        /**
         * Reads must follow the exact order used by writeToParcel: long, string, string, long,
         * byte. Changing one side without the other shifts every later field.
         */
        private NoticeBean(Parcel in) {
            id = in.readLong();
            title = in.readString();
            content = in.readString();
            notify_time = in.readLong();
            // Any byte other than 1 reads back as false, which matches the 1 or 0 written for
            // popup.
            popup = in.readByte() == 1;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) return false;
            NoticeBean that = (NoticeBean) o;
            return id == that.id && notify_time == that.notify_time && popup == that.popup && Objects.equals(title, that.title) && Objects.equals(content, that.content);
        }

        public String getContent() {
            return content;
        }

        public long getId() {
            return id;
        }

        public long getNotify_time() {
            return notify_time;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, title, content, notify_time, popup);
        }

        public boolean isPopup() {
            return popup;
        }

        @Override
        public boolean isValidFromGson() {
            // A notice is valid only when both title and content are non-null; empty strings still
            // pass.
            return title != null && content != null;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setNotify_time(long notify_time) {
            this.notify_time = notify_time;
        }

        public void setPopup(boolean popup) {
            this.popup = popup;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(title);
            dest.writeString(content);
            dest.writeLong(notify_time);
            dest.writeByte((byte) (popup ? 1 : 0));
        }
    }
}
