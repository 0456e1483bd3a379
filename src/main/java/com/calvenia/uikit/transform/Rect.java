/*
 * A mutable float rectangle that can be sent through a Parcel. writeToParcel writes left, top,
 * right, bottom, which is not the field declaration order, and createFromParcel reads them in that
 * same sequence. A change to one side must be matched on the other or the edges come back shifted.
 * Nothing checks that left is below right or top below bottom.
 */
package com.calvenia.uikit.transform;

import android.os.Parcel;
import android.os.Parcelable;

public class Rect implements Parcelable {

    public float bottom;
    public float left;
    public float right;
    public float top;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(this.left);
        parcel.writeFloat(this.top);
        parcel.writeFloat(this.right);
        parcel.writeFloat(this.bottom);
    }

    public static final Creator<Rect> CREATOR = new Creator<Rect>() {
        @Override
        public final Rect createFromParcel(Parcel parcel) {

            Rect rect = new Rect();
            rect.left = parcel.readFloat();
            rect.top = parcel.readFloat();
            rect.right = parcel.readFloat();
            rect.bottom = parcel.readFloat();
            return rect;
        }

        @Override
        public final Rect[] newArray(int i) {
            return new Rect[i];
        }
    };
}
