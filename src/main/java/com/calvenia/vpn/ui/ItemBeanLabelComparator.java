/*
 * Orders ItemBeans by appName using String.compareTo, which is case-sensitive, so "Zoom" sorts
 * before "apple".
 */
package com.calvenia.vpn.ui;

import java.util.Comparator;

public final class ItemBeanLabelComparator implements Comparator<AccessControlPackageActivity.ItemBean> {
    @Override
    public final int compare(final AccessControlPackageActivity.ItemBean o1, final AccessControlPackageActivity.ItemBean o2) {
        return o1.appName
                .compareTo(o2.appName);
    }

}
