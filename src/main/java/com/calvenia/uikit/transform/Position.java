/*
 * A mutable 2D point of two floats that can be sent through a Parcel. writeToParcel writes x then
 * y, and CREATOR reads them back in that same order, so the two sides must change together or the
 * coordinates come back swapped.
 */
package com.calvenia.uikit.transform;

import android.os.Parcel;
import android.os.Parcelable;

public class Position implements Parcelable {

   public float x;
   public float y;

   @Override
   public final int describeContents() {
       return 0;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int i) {
      parcel.writeFloat(this.x);
      parcel.writeFloat(this.y);
   }

   public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
      @Override
      public final Position createFromParcel(Parcel parcel) {

         Position position = new Position();
         position.x = parcel.readFloat();
         position.y = parcel.readFloat();

         return position;
      }

      @Override
      public final Position[] newArray(int i) {
         return new Position[i];
      }
   };
}
