/*
 * Reorders the plan goods in a server reply to follow a caller's list of product ids. Both
 * branches index the reply's goods by product id, then walk ids in order and look each one up. The
 * type field only decides whether the input is cast to PlansByIdBean (0) or PlansBean (any other
 * value).
 */
package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansByIdBean;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class PlanGoodsMapper implements Function {
    public final int type;
    public final LinkedList<Long> ids;

    public PlanGoodsMapper(LinkedList<Long> ids, int type) {
        this.type = type;
        this.ids = ids;
    }

    @Override
    public final Object apply(Object o) {
        switch (type) {
            case 0: {
                PlansByIdBean beans = (PlansByIdBean) o;
                HashMap<Long, PlansBean.PlanGoodsBean> map = new HashMap<>();
                for (PlansBean.PlanGoodsBean planGoodsBean : beans.getPlans()) {
                    // A later entry with the same product id replaces an earlier one, so each id
                    // maps to the last matching goods.
                    map.put(planGoodsBean.getProduct_id(), planGoodsBean);
                }

                LinkedList<Long> idsTmp = ids;
                List<PlansBean.PlanGoodsBean> list = new ArrayList<>(idsTmp.size());
                // The result has exactly one slot per id, in ids order, and an id with no match
                // gets null: goods for 5 and 7 with ids [7, 9, 5] give [goods 7, null, goods 5].
                for (Long id : idsTmp) {
                    PlansBean.PlanGoodsBean planGoodsBean = map.get(id);
                    list.add(planGoodsBean);
                }
                return list;
            }
            default: {
                PlansBean plansBean = (PlansBean) o;
                HashMap<Long, PlansBean.PlanGoodsBean> map = new HashMap<>();
                for (PlansBean.PlanGoodsBean planGoodsBean : plansBean.getPlans()) {
                    map.put(planGoodsBean.getProduct_id(), planGoodsBean);
                }

                LinkedList<Long> idsTmp = ids;
                List<PlansBean.PlanGoodsBean> list = new ArrayList<>(idsTmp.size());
                for (Long id : idsTmp) {
                    PlansBean.PlanGoodsBean planGoodsBean = map.get(id);
                    list.add(planGoodsBean);
                }
                return list;
            }
        }
    }
}
