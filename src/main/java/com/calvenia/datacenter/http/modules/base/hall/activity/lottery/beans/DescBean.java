/*
 * Pairs a boolean status with an optional text description, and gives the pair value equality, a
 * matching hash and a readable string form.
 */
package com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

@Keep
public class DescBean {
    private boolean status;
    @Nullable
    private String desc;

    @Override
    public boolean equals(Object o) {
        // The identity shortcut runs before the getClass test, and the getClass test means
        // subclass instances never compare equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DescBean descBean = (DescBean) o;
        return status == descBean.status && Objects.equals(desc, descBean.desc);
    }

    @Nullable
    public String getDesc() {
        return desc;
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, desc);
    }

    public boolean isStatus() {
        return status;
    }

    public void setDesc(@Nullable String desc) {
        this.desc = desc;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @NonNull
    @Override
    public String toString() {
        // A null desc prints inside the quotes as the word null, for example DescBean{status=true,
        // desc='null'}, so it cannot be told apart from the literal text null.
        return "DescBean{" +
                "status=" + status +
                ", desc='" + desc + '\'' +
                '}';
    }
}
