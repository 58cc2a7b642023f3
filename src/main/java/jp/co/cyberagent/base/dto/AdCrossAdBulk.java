/*
 * Wraps a list of AdCrossAd results so a whole batch can pass as one Parcelable. The list is
 * written as a typed list, and each element is rebuilt through AdCrossAd.CREATOR.
 */
package jp.co.cyberagent.base.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AdCrossAdBulk extends Loggable implements Parcelable {

    public List<AdCrossAd> results;

    public AdCrossAdBulk() {}

    public AdCrossAdBulk(Parcel source) {
        // readTypedList puts elements into a list it is given, so a new ArrayList is made before
        // reading.
        this.results = new ArrayList<AdCrossAd>();
        source.readTypedList(this.results, AdCrossAd.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.results);
    }

    public static Parcelable.Creator<AdCrossAdBulk> CREATOR = new Parcelable.Creator<AdCrossAdBulk>() {

        @Override
        public AdCrossAdBulk[] newArray(int size) {
            return new AdCrossAdBulk[size];
        }

        @Override
        public AdCrossAdBulk createFromParcel(Parcel source) {
            return new AdCrossAdBulk(source);
        }

    };

}
