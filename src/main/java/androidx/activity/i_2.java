/*
 * Runnable that carries two objects and an int code and, depending on its mode, delivers an
 * outcome for that code. Mode 0 passes a synchronous contract result to ActivityResultRegistry.a.
 * Mode 1 wraps an IntentSender.SendIntentException in an Intent and passes it to
 * ActivityResultRegistry.b with 0 as the second argument. Any other mode forwards the code and
 * data to the b field of a DeviceProfileWriter.
 */
package androidx.activity;

import android.content.Intent;
import android.content.IntentSender;

import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.profileinstaller.DeviceProfileWriter;

public final class i_2 implements Runnable {
    public final int a;
    public final Object b;
    public final int c;
    public final Object d;

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                ActivityResultRegistry activityResultRegistry = (ActivityResultRegistry) this.b;
                Object result = ((ActivityResultContract.SynchronousResult) this.d).a;
                int requestCode = this.c;
                activityResultRegistry.a(requestCode, result);
                return;
            case 1:
                ActivityResultRegistry activityResultRegistry2 = (ActivityResultRegistry) this.b;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) this.d;
                int requestCode2 = this.c;
                // The exception travels as an extra under the send-exception key, on an intent
                // whose action names an intent-sender request.
                Intent putExtra = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException);
                Integer valueOf = Integer.valueOf(requestCode2);
                activityResultRegistry2.b(valueOf.intValue(), 0, putExtra);
                return;
            default:
                DeviceProfileWriter deviceProfileWriter = (DeviceProfileWriter) this.b;
                int code = this.c;
                Object data = this.d;
                deviceProfileWriter.b.b(code, data);
                return;
        }
    }

    /**
     * The mode is the third argument and the code is the second: new i_2(registry, 7, 1, ex)
     * builds a mode-1 runner that delivers ex for request code 7.
     */
    public i_2(Object obj, int code, int kind, Object obj2) {
        this.a = kind;
        this.b = obj;
        this.c = code;
        this.d = obj2;
    }
}
