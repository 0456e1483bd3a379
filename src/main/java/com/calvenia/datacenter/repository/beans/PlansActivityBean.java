/*
 * Wraps a list of plan goods, each paired with its plan name. Entries use value equality, so they
 * can be compared or placed in hash-based collections.
 */
package com.calvenia.datacenter.repository.beans;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;

import java.util.Objects;

import java.util.ArrayList;

public class PlansActivityBean {
	public ArrayList<PlanGoodsActivityBean> plans;

	public static class PlanGoodsActivityBean {
		public PlansBean.PlanGoodsBean goods;
		public String planName;

		@Override
		public final boolean equals(Object o) {
			// The getClass check means a subclass instance never equals a PlanGoodsActivityBean,
			// even when both fields match. Equality depends on PlansBean.PlanGoodsBean's own
			// equals.
			if (this == o) return true;
			if (o == null || getClass() != o.getClass())
				return false;
			PlanGoodsActivityBean that = (PlanGoodsActivityBean) o;
			return Objects.equals(goods, that.goods)
				&& Objects.equals(planName, that.planName);
		}

		@Override
		public final int hashCode() {
			// Hashes the same two fields that equals compares, so equal entries produce equal hash
			// codes.
			return Objects.hash(goods, planName);
		}
	}
}
