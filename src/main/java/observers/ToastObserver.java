package observers;

import androidx.lifecycle.Observer;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;

/**
 * Shows each value posted to a view model's toast LiveData: a String as text, an Integer as a
 * string resource id, a Throwable as an error. Flag 1 shows text long, flag 0 short.
 */
public final class ToastObserver implements Observer<Object> {
    public final Object owner;
    public final int flag;

    public ToastObserver(Object owner, int flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void onChanged(Object value) {
        IToast toast = CentralHub.getInstance(IToast.class);
        if (value instanceof Throwable) {
            toast.showError((Throwable) value);
        } else if (value instanceof Integer) {
            if (flag == 1) toast.showLongResource((Integer) value);
            else toast.showShortResource((Integer) value);
        } else if (value != null) {
            if (flag == 1) toast.showLong(value.toString());
            else toast.showShort(value.toString());
        }
    }
}
