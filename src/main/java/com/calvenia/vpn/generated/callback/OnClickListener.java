/*
 * Routes clicks from the logcat screen's buttons to the bound design. Each instance keeps its
 * binding and a request id. onClick reads the design at click time and passes Delete for id 1,
 * Export for id 2 or Close for id 3 to that design's c.l. A click while no design is set, or with
 * any other id, does nothing.
 */
package com.calvenia.vpn.generated.callback;

import android.view.View;

import com.calvenia.vpn.databinding.DesignLogcatBinding;
import com.calvenia.vpn.databinding.DesignLogcatBindingImpl;
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.LogcatDesign;

public final class OnClickListener implements View.OnClickListener {

    /**
     * Marker interface that the binding implements; it declares no methods.
     */
    public interface Listener {
    }

    public final DesignLogcatBindingImpl binding;
    /**
     * Fixed at construction; the binding creates one instance each for ids 1, 2 and 3.
     */
    public final int requestId;

    public OnClickListener(DesignLogcatBindingImpl binding, int id) {
        this.binding = binding;
        this.requestId = id;
    }

    @Override
    public final void onClick(View view) {
        DesignLogcatBinding binder = this.binding;
        int action = this.requestId;
        if (action != 1) {
            if (action != 2) {
                if (action == 3) {
                    Design lcd = binder.design;
                    if (lcd != null) {
                        lcd.c.l(LogcatDesign.Request.Close);
                    }
                }
            } else {
                Design lcd = binder.design;
                if (lcd != null) {
                    lcd.c.l(LogcatDesign.Request.Export);
                }
            }
        } else {
            Design lcd = binder.design;
            if (lcd != null) {
                lcd.c.l(LogcatDesign.Request.Delete);
            }
        }
    }
}
