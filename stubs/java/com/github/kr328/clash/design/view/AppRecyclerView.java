/*
 * Stand-in for the VPN engine's list view (the Clash design module's AppRecyclerView, not
 * served): a plain RecyclerView.
 */
package com.github.kr328.clash.design.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class AppRecyclerView extends RecyclerView {
    public AppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
