/*
 * Holds two optional rebate ratios as boxed Floats and gives the bean value equality over both of
 * them. Objects.equals handles null on either side, so two beans whose ratios are both null
 * compare equal and hash alike.
 */
package com.calvenia.datacenter.http.modules.base.user.agent.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.Objects;

@Keep
public class InfoBean {

    @Nullable
    private Float first_rebate_ratio;

    @Nullable
    private Float rebate_ratio;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // The exact getClass comparison means an instance of a subclass never equals an InfoBean,
        // even with identical ratios.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final InfoBean bean = (InfoBean) obj;

        return Objects.equals(rebate_ratio, bean.rebate_ratio)
                && Objects.equals(first_rebate_ratio, bean.first_rebate_ratio);
    }

    @Nullable
    public Float getFirst_rebate_ratio() {
        return first_rebate_ratio;
    }

    @Nullable
    public Float getRebate_ratio() {
        return rebate_ratio;
    }

    /**
     * Hashes the same two fields that equals compares, so beans that are equal always produce the
     * same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(rebate_ratio, first_rebate_ratio);
    }

    public void setFirst_rebate_ratio(@Nullable final Float value) {
        first_rebate_ratio = value;
    }

    public void setRebate_ratio(@Nullable final Float value) {
        rebate_ratio = value;
    }
}
