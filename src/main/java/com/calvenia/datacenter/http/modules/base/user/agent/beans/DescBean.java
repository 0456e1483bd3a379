/*
 * Reply of the agent description request: one nullable desc text, read by getDesc.
 */
package com.calvenia.datacenter.http.modules.base.user.agent.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class DescBean {
    @Nullable
    private String desc;

    @Nullable
    public String getDesc() {
        return desc;
    }
}
