/*
 * Reply of a lottery draw; its one nullable desc text is read through getDesc.
 */
package com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class StartBean {
    @Nullable
    private String desc;

    @Nullable
    public String getDesc() {
        return desc;
    }
}
