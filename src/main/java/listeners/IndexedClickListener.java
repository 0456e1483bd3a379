package listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.calvenia.vpn.ui.common.CommonNavView;

/**
 * Kind 0: the back button of a CommonNavView; its listener hears it, or else the hosting activity
 * finishes. Kinds 1 and 2: the confirm button of a MessageDialog or NoticeDialog, which closes it.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public IndexedClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind != 0) {
            ((Dialog) target).dismiss();
            return;
        }
        CommonNavView navView = (CommonNavView) target;
        if (navView.listener != null) {
            navView.listener.onNavBack();
            return;
        }
        Context context = navView.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
