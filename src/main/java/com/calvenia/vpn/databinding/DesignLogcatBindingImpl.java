/*
 * Binds the logcat screen. Insets from the design's surface pad the bar, root and list, the
 * selection-mode flag swaps the action layout for the close button, and three click listeners
 * forward delete, export and close requests. Setters and the observed Surface each set a dirty bit
 * and request a rebind. executeBindings takes all bits at once and updates only the views whose
 * bits are set. The bits are 1 for the surface object, 2 for the design, 4 for selection mode, 8
 * for the surface's insets and 16 for a full pass.
 */
package com.calvenia.vpn.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.aerofleck.odyssey.R;
import com.calvenia.vpn.generated.callback.OnClickListener;
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.LogcatDesign;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.AppRecyclerView;

public class DesignLogcatBindingImpl extends DesignLogcatBinding implements OnClickListener.Listener {

    /**
     * These views are found by id rather than by binding tag; the action container goes to index
     * 8.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.action_layout, 8);
    }

    public long mDirtyFlags = -1L;
    public final CoordinatorLayout rootLayout;
    public final LinearLayout actionLayout;
    public final ImageView deleteButton;
    public final ImageView exportButton;
    public final ImageView closeButton;

    public final OnClickListener closeListener;
    public final OnClickListener deleteListener;
    public final OnClickListener exportListener;

    public DesignLogcatBindingImpl(DataBindingComponent component, View root) {
        // Nine slots: indexes 0 to 7 hold tagged views and index 8 holds the id-mapped action
        // container.
        this(component, root, mapBindings(component, root, 9, null, sViewsWithIds));
    }

    private DesignLogcatBindingImpl(DataBindingComponent component, View root, Object[] childViews) {
        super(component, root,
              (ActivityBarLayout) childViews[2],
              (AppRecyclerView) childViews[1]);
              
        FrameLayout actionContainer = (FrameLayout) childViews[8];
        activityBarLayout.setTag(null);
        rootLayout = (CoordinatorLayout) childViews[0];
        rootLayout.setTag(null);
        RelativeLayout contentArea = (RelativeLayout) childViews[3];
        contentArea.setTag(null);
        actionLayout = (LinearLayout) childViews[4];
        actionLayout.setTag(null);
        
        deleteButton = (ImageView) childViews[5];
        deleteButton.setTag(null);
        exportButton = (ImageView) childViews[6];
        exportButton.setTag(null);
        closeButton = (ImageView) childViews[7];
        closeButton.setTag(null);
        recyclerView.setTag(null);
        
        root.setTag(R.id.dataBinding, this);
        // Request ids 1, 2 and 3 select delete, export and close in OnClickListener.onClick.
        closeListener = new OnClickListener(this, 3);
        deleteListener = new OnClickListener(this, 1);
        exportListener = new OnClickListener(this, 2);
        synchronized (this) {
            // 16 is the full-invalidation bit, so the first pass sets padding, visibility and
            // click listeners.
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Design designVal = this.design;
        boolean selectionMode = this.isSelectionMode;
        
        int insetStart = 0, insetEnd = 0, recyclerPadH = 0;
        int insetTop = 0, insetBottom = 0;
        float recyclerPadTop = 0;

        // 27 is 1, 2, 8 and 16 combined: the surface object, the design, the insets, or a full
        // pass.
        if ((flags & 27L) != 0L) { // design & insets
            Surface surf = null;
            if (designVal != null) surf = designVal.surface;
            // Observes the surface in local slot 0, replacing any earlier one, so that its field
            // changes come back through onFieldChange.
            updateRegistration(0, surf);
            Insets insets = (surf != null) ? surf.insets : null;
            if (insets != null) {
                insetEnd = insets.end;
                insetBottom = insets.bottom;
                insetStart = insets.start;
                insetTop = insets.top;
            }
            recyclerPadH = insetTop;
            Resources res = recyclerView.getResources();
            // The list's top padding is the toolbar height plus the top inset; for example, 168 px
            // plus an inset of 63 gives 231. With no design or no insets, every inset is 0 and
            // only the toolbar height remains.
            recyclerPadTop = res.getDimension(R.dimen.toolbar_height) + recyclerPadH;
        }

        int actionVisibility = 0;
        int closeVisibility = 0;

        // 20 is the selection-mode bit 4 combined with the full-pass bit 16.
        if ((flags & 20L) != 0L) { // isSelectionMode
            if ((flags & 20L) != 0L) {
                flags |= selectionMode ? 320L : 160L;
            }
            // 0 is View.VISIBLE and 8 is View.GONE, so in selection mode the close button shows
            // and the action layout is hidden, and otherwise the reverse.
            closeVisibility = selectionMode ? 0 : 8;
            actionVisibility = selectionMode ? 8 : 0;
        }

        if ((flags & 27L) != 0L) {
            ViewBindingAdapter.setPaddingTop(activityBarLayout, insetTop);
            ViewBindingAdapter.setPaddingStart(rootLayout, insetStart);
            ViewBindingAdapter.setPaddingEnd(rootLayout, insetEnd);
            ViewBindingAdapter.setPaddingTop(recyclerView, recyclerPadTop);
            ViewBindingAdapter.setPaddingBottom(recyclerView, insetBottom);
        }

        if ((flags & 20L) != 0L) {
            actionLayout.setVisibility(actionVisibility);
            closeButton.setVisibility(closeVisibility);
        }
        // Click listeners are attached only on a full pass because they never change.
        if ((flags & 16L) != 0L) {
            deleteButton.setOnClickListener(deleteListener);
            exportButton.setOnClickListener(exportListener);
            closeButton.setOnClickListener(closeListener);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        Surface surface = (Surface) object;
        boolean r = false;
        long bit = 0;
        // Field id 0 marks bit 1 and field id 1 marks bit 8. Any other id is ignored and returns
        // false, so no rebind follows.
        if (fieldId == 0) {
            bit = 1L;
            r = true;
        } else if (fieldId == 1) {
            bit = 8L;
            r = true;
        }
        if (r) {
            synchronized (this) {
                mDirtyFlags |= bit;
            }
        }
        return r;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    /**
     * Variable 3 is the layout's self (the design); variable 4 is streaming, which can only be
     * turned on.
     */
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (variableId == 3) {
            setDesign((LogcatDesign) variable);
        } else if (variableId == 4 && Boolean.TRUE.equals(variable)) {
            enableSelectionMode();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final void setDesign(LogcatDesign d) {
        this.design = d;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        // Listeners to variable 3 are told at once, while the padding update waits for
        // executeBindings.
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    public final void enableSelectionMode() {
        // This flag is only ever set to true; nothing in this class clears it.
        isSelectionMode = true;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(4);
        requestRebind();
    }
}
