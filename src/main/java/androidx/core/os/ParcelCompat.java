/*
 * Reads and writes Parcel data through calls chosen by API level. On level 34 and above, list and
 * parcelable reads go through the class-checked Parcel overloads. Below that, readParcelable
 * checks the result against AndroidBean itself. From level 29, booleans use writeBoolean; before
 * that they are written as an int of 1 or 0.
 */
package androidx.core.os;

import android.os.BadParcelableException;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

import com.calvenia.centralhub.services.config.beans.AndroidBean;

import java.util.ArrayList;

public final class ParcelCompat {
    public static void readList(Parcel parcel, ArrayList list, ClassLoader classLoader, Class cls) {
        // The class-typed readList overload is only used from API 34; older levels ignore cls and
        // rely on the class loader alone.
        if (Build.VERSION.SDK_INT >= 34) {
            Api33Impl.readListWithClass(parcel, list, classLoader, cls);
        } else {
            parcel.readList(list, classLoader);
        }
    }

    public static Parcelable readParcelable(Parcel parcel, ClassLoader classLoader) {
        if (Build.VERSION.SDK_INT >= 34) {
            return Api33Impl.readParcelableWithClass(parcel, classLoader);
        }
        Parcelable parcelable = parcel.readParcelable(classLoader);
        // A null result passes through unchanged, and any non-null object that is not an
        // AndroidBean throws BadParcelableException.
        if (parcelable == null || AndroidBean.class.isInstance(parcelable)) {
            return parcelable;
        }
        throw new BadParcelableException("Parcelable " + parcelable.getClass() + " is not a subclass of required class " + AndroidBean.class.getName() + " provided in the parameter");
    }

    public static void writeBooleanCompat(Parcel parcel, boolean z) {
        if (Build.VERSION.SDK_INT >= 29) {
            Api29Impl.writeBoolean(parcel, z);
        } else {
            // true is written as 1 and false as 0, so the reader must read an int.
            parcel.writeInt(z ? 1 : 0);
        }
    }

    @RequiresApi
    public static class Api29Impl {
        public static void writeBoolean(Parcel parcel, boolean z) {
            parcel.writeBoolean(z);
        }
    }

    @RequiresApi
    public static class Api30Impl {
    }

    @RequiresApi
    public static class Api33Impl {
        public static void readListWithClass(Parcel parcel, ArrayList list, ClassLoader classLoader, Class cls) {
            parcel.readList(list, classLoader, cls);
        }

        public static Parcelable readParcelableWithClass(Parcel parcel, ClassLoader classLoader) {
            // The expected class is always AndroidBean, whatever the caller wants.
            return parcel.readParcelable(classLoader, AndroidBean.class);
        }
    }
}
