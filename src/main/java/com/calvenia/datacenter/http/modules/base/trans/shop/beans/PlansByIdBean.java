/*
 * Reply holding a list of plan goods, reusing the PlansBean.PlanGoodsBean entries that the plan
 * list reply also carries.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import java.util.List;

@Keep
public class PlansByIdBean {
    private List<PlansBean.PlanGoodsBean> plans;

    public List<PlansBean.PlanGoodsBean> getPlans() {
        return plans;
    }
}
