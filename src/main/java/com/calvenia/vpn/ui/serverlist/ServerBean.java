/*
 * Holds one row of the server list in final fields: a node, its delay value and whether it is
 * selected. The row type comes from the node's proxyName: "PROXY-url-test" gives type 0 and any
 * other name gives type 1.
 */
package com.calvenia.vpn.ui.serverlist;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean;

public class ServerBean implements MultiItemEntity{
    public final NodeBean node;
    public final long delay;
    public final boolean selected;

    public final int itemType;

    public ServerBean(NodeBean node, long delay, boolean selected) {
        this.node = node;
        this.delay = delay;
        this.selected = selected;
        this.itemType = node.proxyName.equals("PROXY-url-test") ? 0 : 1;
    }

    /**
     * Builds a copy that keeps the node and the selection but carries a new delay, and derives the
     * row type again by the same rule.
     */
    public ServerBean(ServerBean serverBean, long delay) {
        this.node = serverBean.node;
        this.delay = delay;
        this.selected = serverBean.selected;
        this.itemType = node.proxyName.equals("PROXY-url-test") ? 0 : 1;
    }

    @Override
    public final int getItemType() {
        return itemType;
    }
}
