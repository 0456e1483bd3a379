/*
 * Wraps one AndroidBean for both validation and Parcel transport; it is valid only when android is
 * present and passes its own check.
 */
package com.calvenia.centralhub.services.config.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.os.ParcelCompat;

import com.calvenia.core.IGsonValidator;

@Keep
public class VersionBean implements Parcelable, IGsonValidator {
    @NonNull
    public static final Creator<VersionBean> CREATOR = new Creator<VersionBean>() {
        public VersionBean createFromParcel(Parcel source) {
            return new VersionBean(source);
        }

        public VersionBean[] newArray(int size) {
            return new VersionBean[size];
        }
    };

    private AndroidBean android;

    @Override
    public int describeContents() {
        return 0;
    }

    public AndroidBean getAndroid() {
        return android;
    }

    @Override
    public boolean isValidFromGson() {
        return android != null && android.isValidFromGson();
    }

    public void setAndroid(AndroidBean value) {
        android = value;
    }

    @NonNull
    @Override
    public String toString() {
        return "VersionBean{" +
                "android=" + android +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes the nested bean as a Parcelable with its class name, so readParcelable in the
        // constructor can restore it; null is written and read back as null.
        dest.writeParcelable(this.android, flags);
    }

    /**
     * Java adds no default constructor once the Parcel constructor exists, so this one is declared
     * to allow plain construction.
     */
    public VersionBean() {
    }

    private VersionBean(Parcel in) {
        this.android = ParcelCompat.readParcelable(in, AndroidBean.class.getClassLoader(), AndroidBean.class);
    }
}
