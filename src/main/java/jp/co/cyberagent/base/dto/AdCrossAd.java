/*
 * Holds one ad entry and moves it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order, starting with status and
 * then type. Creatives are written as a typed list and read back through AdCrossCreative.CREATOR.
 * CREATOR is the entry point the platform calls to rebuild instances.
 */
package jp.co.cyberagent.base.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AdCrossAd extends Loggable implements Parcelable {

    public String type;

    public int status;

    public List<AdCrossCreative> creatives;

    public int pid;

    public int width;

    public int height;

    public String target;

    public boolean overlay;

    public int interval;

    public AdCrossAd() {}

    public AdCrossAd(Parcel source) {
        this.status = source.readInt();
        this.type = source.readString();
        this.creatives = new ArrayList<AdCrossCreative>();
        // readTypedList fills a list that already exists, so an empty ArrayList is created before
        // reading.
        source.readTypedList(this.creatives, AdCrossCreative.CREATOR);
        this.pid = source.readInt();
        this.width = source.readInt();
        this.height = source.readInt();
        this.target = source.readString();
        // overlay travels as an int: it is written as 1 or 0, and any non-zero value reads back as
        // true.
        this.overlay = source.readInt() != 0;
        this.interval = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.type);
        dest.writeTypedList(this.creatives);
        dest.writeInt(this.pid);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.target);
        dest.writeInt(this.overlay ? 1 : 0);
        dest.writeInt(this.interval);
    }

    public static Parcelable.Creator<AdCrossAd> CREATOR = new Parcelable.Creator<AdCrossAd>() {

        @Override
        public AdCrossAd[] newArray(int size) {
            return new AdCrossAd[size];
        }

        @Override
        public AdCrossAd createFromParcel(Parcel source) {
            return new AdCrossAd(source);
        }

    };

}
