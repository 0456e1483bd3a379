/*
 * Binds one LogMessage to a row of three TextViews showing its level name, time and text.
 * setLogMessage stores the message, marks bit 1 dirty and requests a rebind. executeBindings later
 * takes and clears the dirty bits under the lock, and writes all three texts when bit 1 or the
 * full-invalidation bit 2 is set. The time is formatted as hours, minutes, seconds and
 * milliseconds, in a locale derived from the root view's configuration.
 */
package com.calvenia.vpn.databinding;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.aerofleck.odyssey.R;
import com.github.kr328.clash.common.compat.ResourceKt;
import com.github.kr328.clash.core.model.LogMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdapterLogMessageBindingImpl extends AdapterLogMessageBinding {

    /**
     * Dirty bits: 1 means the message changed and 2 means rebind everything. It starts at all ones
     * until the constructor sets it to 2.
     */
    public long mDirtyFlags = -1L;
    public final TextView levelView;
    public final TextView timeView;
    public final TextView messageView;

    public AdapterLogMessageBindingImpl(DataBindingComponent component, View view) {
        // mapBindings collects the layout's four views into an array indexed by binding tag, and
        // the private constructor unpacks that array.
        this(component, view, mapBindings(component, view, 4, null, null));
    }

    private AdapterLogMessageBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        super(component, 0, view);
        LinearLayout linearLayout = (LinearLayout) objects[0];
        // Clears the binding tag each view carried once it has been looked up.
        linearLayout.setTag(null);
        
        levelView = (TextView) objects[1];
        levelView.setTag(null);
        timeView = (TextView) objects[2];
        timeView.setTag(null);
        messageView = (TextView) objects[3];
        messageView.setTag(null);
        
        // Storing this binding under R.id.dataBinding on the root lets the view be mapped back to
        // its binding.
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long flags;
        // Taking and zeroing the bits in one locked step means a setLogMessage arriving during
        // this pass sets a fresh bit and triggers another rebind instead of being lost.
        synchronized (this) {
            flags = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        LogMessage logMessage = this.logMessage;
        String levelVal = null;
        String timeVal = null;
        String messageVal = null;

        // 3 is the message bit combined with the full-invalidation bit. With a null message all
        // three values stay null, so the views are cleared.
        if ((flags & 3L) != 0L) {
            LogMessage.Level levelObj = null;
            String msg = null;
            Date timeObj = null;

            if (logMessage != null) {
                levelObj = logMessage.a;
                msg = logMessage.b;
                timeObj = logMessage.c;
            }

            if (levelObj != null) {
                levelVal = levelObj.name();
            }

            View rootView = getRoot();
            Context context = rootView.getContext();
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            
            Locale locale = ResourceKt.a(config);

            String pattern = "HH:mm:ss.SSS";
            // A new formatter is built on each pass. For example, a time of 14:05:09 plus 37 ms
            // shows as 14:05:09.037.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
            timeVal = timeObj == null ? null : sdf.format(timeObj);
            
            messageVal = msg;
        }

        if ((flags & 3L) != 0L) {
            TextViewBindingAdapter.setText(levelView, levelVal);
            TextViewBindingAdapter.setText(timeView, timeVal);
            TextViewBindingAdapter.setText(messageView, messageVal);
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
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    /**
     * Variable 2 is the layout's message.
     */
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller this binding did not take the variable.
        if (variableId != 2) {
            return false;
        }
        setLogMessage((LogMessage) variable);
        return true;
    }

    @Override
    public final void setLogMessage(LogMessage lm) {
        this.logMessage = lm;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        // Listeners to variable 2 are told at once, while the view update waits for
        // executeBindings.
        notifyPropertyChanged(2);
        requestRebind();
    }
}
