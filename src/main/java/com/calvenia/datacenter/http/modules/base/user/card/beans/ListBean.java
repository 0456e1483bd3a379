/*
 * Wraps a list of cards, where each CardBean holds a card number, a type, creation and expiry
 * times and a status. CardBean implements Parcelable, so an instance can be written into a Parcel
 * and rebuilt from one through CREATOR. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order: string, int, long, long, int. The type and status constants
 * both use the values 0 to 2, so a bare int does not show which set it belongs to.
 */
package com.calvenia.datacenter.http.modules.base.user.card.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class ListBean {

    /**
     * Null until setCards is called, since the field has no initializer.
     */
    private List<CardBean> cards;

    public List<CardBean> getCards() {
        return cards;
    }

    public void setCards(List<CardBean> value) {
        cards = value;
    }

    @Keep
    public static class CardBean implements Parcelable {

        private String card_no;

        private int type;

        private long create_time;

        private long expire_time;

        private int status;

        /**
         * Used when fields are set one by one; they start as null, 0 or 0L.
         */
        public CardBean() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; if either side is
         * reordered, values land in the wrong fields or the read fails.
         */
        private CardBean(Parcel in) {
            card_no = in.readString();
            type = in.readInt();
            create_time = in.readLong();
            expire_time = in.readLong();
            status = in.readInt();
        }

        /**
         * Android finds this factory by reflection under the name CREATOR, so it must stay public,
         * static and named this way; newArray returns an array filled with nulls.
         */
        public static final Creator<CardBean> CREATOR = new Creator<CardBean>() {
            @Override
            public CardBean createFromParcel(Parcel in) {
                return new CardBean(in);
            }

            @Override
            public CardBean[] newArray(int size) {
                return new CardBean[size];
            }
        };

        /**
         * Returns 0 because the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public String getCard_no() {
            return card_no;
        }

        public long getCreate_time() {
            return create_time;
        }

        public long getExpire_time() {
            return expire_time;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public void setCard_no(String value) {
            card_no = value;
        }

        public void setCreate_time(long value) {
            create_time = value;
        }

        public void setExpire_time(long value) {
            expire_time = value;
        }

        public void setStatus(int value) {
            status = value;
        }

        public void setType(int value) {
            type = value;
        }

        /**
         * Ignores flags and writes the five fields in a fixed order that the Parcel constructor
         * mirrors.
         */
        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(card_no);
            dest.writeInt(type);
            dest.writeLong(create_time);
            dest.writeLong(expire_time);
            dest.writeInt(status);
        }

        /**
         * Source-only lint restriction for type values: TYPE_DAY, TYPE_WEEK or TYPE_MONTH.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({TYPE_DAY, TYPE_WEEK, TYPE_MONTH})
        public @interface Type {
        }

        /**
         * Source-only lint restriction for status values: STATUS_UNUSED, STATUS_USED or
         * STATUS_EXPIRED.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({STATUS_UNUSED, STATUS_USED, STATUS_EXPIRED})
        public @interface Status {
        }

        public static final int TYPE_DAY = 0;

        public static final int TYPE_WEEK = 1;

        public static final int TYPE_MONTH = 2;

        public static final int STATUS_UNUSED = 0;

        public static final int STATUS_USED = 1;

        public static final int STATUS_EXPIRED = 2;
    }
}
