/*
 * Holds one Android update description: version code and name, a forced-update flag, download
 * URLs, two texts and an open-in-browser flag. isValidFromGson decides whether a parsed instance
 * is usable, and the class also travels as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle fields in the same order, so a change to one has to be mirrored in the
 * other.
 */
package com.calvenia.centralhub.services.config.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.calvenia.core.IGsonValidator;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AndroidBean implements Parcelable, IGsonValidator {
    /**
     * Required by the Parcelable contract; Android calls it to rebuild instances through the
     * private Parcel constructor.
     */
    @NonNull
    public static final Creator<AndroidBean> CREATOR = new Creator<AndroidBean>() {
        public AndroidBean createFromParcel(Parcel source) {
            return new AndroidBean(source);
        }

        public AndroidBean[] newArray(int size) {
            return new AndroidBean[size];
        }
    };
    private int versionCode;
    private String versionName;
    //  true 强制更新
    private boolean must;
    private List<String> downloadUrls;
    private String content;
    @Nullable
    private String content2;
    private boolean openByBrowser;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a subclass instance never equals a plain AndroidBean;
        // all seven fields are then compared.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AndroidBean that = (AndroidBean) o;
        return versionCode == that.versionCode && must == that.must && openByBrowser == that.openByBrowser &&
                Objects.equals(versionName, that.versionName) && Objects.equals(downloadUrls, that.downloadUrls) && Objects.equals(content, that.content) && Objects.equals(content2, that.content2);
    }

    public String getContent() {
        return content;
    }

    @Nullable
    public String getContent2() {
        return content2;
    }

    public List<String> getDownloadUrls() {
        return downloadUrls;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares; keep the two lists in step.
        return Objects.hash(versionCode, versionName, must, downloadUrls, content, content2, openByBrowser);
    }

    public boolean isMust() {
        return must;
    }

    public boolean isOpenByBrowser() {
        return openByBrowser;
    }

    public boolean isValidFromGson() {
        // Valid only with a positive versionCode, a non-empty versionName and non-null content.
        // For example, versionCode 0 or versionName "" fails, while content "" passes.
        // downloadUrls and content2 are not checked, so a valid bean may carry no URLs.
        return versionCode > 0 && !TextUtils.isEmpty(versionName) && content != null;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent2(@Nullable String content2) {
        this.content2 = content2;
    }

    public void setDownloadUrls(List<String> downloadUrls) {
        this.downloadUrls = downloadUrls;
    }

    public void setMust(boolean must) {
        this.must = must;
    }

    public void setOpenByBrowser(boolean openByBrowser) {
        this.openByBrowser = openByBrowser;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @NonNull
    @Override
    public String toString() {
        return "AndroidBean{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", must=" + must +
                ", downloadUrls=" + downloadUrls +
                ", content='" + content + '\'' +
                ", content2='" + content2 + '\'' +
                ", openByBrowser=" + openByBrowser +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Write order is int, string, boolean, list, string, string, boolean; the Parcel
        // constructor reads in exactly this order.
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        ParcelCompat.writeBoolean(dest, this.must);
        dest.writeList(this.downloadUrls);
        dest.writeString(this.content);
        dest.writeString(this.content2);
        ParcelCompat.writeBoolean(dest, this.openByBrowser);
    }

    private AndroidBean(Parcel in) {
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        // ParcelCompat.writeBoolean stores an int, so any nonzero int reads back as true.
        this.must = in.readInt() != 0;
        // A fresh list is filled, so a null downloadUrls written to the parcel comes back as an
        // empty list.
        this.downloadUrls = new ArrayList<>();
        // The String class argument lets ParcelCompat use the typed list read where the platform
        // offers it.
        ParcelCompat.readList(in, this.downloadUrls, String.class.getClassLoader(), String.class);
        this.content = in.readString();
        this.content2 = in.readString();
        // Read the same way as must, as the final field written.
        this.openByBrowser = in.readInt() != 0;
    }
}
