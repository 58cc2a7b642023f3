/*
 * Carries one creative of an ad (its texts, URLs, id and a string-to-string option map) as a
 * Parcelable nested inside AdCrossAd. Scalar fields travel in a fixed order, cid first, and the
 * option map travels last inside a Bundle under indexed keys. getTargetViewOption reads the
 * target_view entry from that map.
 */
package jp.co.cyberagent.base.dto;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class AdCrossCreative extends Loggable implements Parcelable {

    public String text;

    public String title;

    public String description;

    public String html;

    public String click_url;

    public String img_url;

    public int cid;

    public Map<String, String> option;

    private static final String MAP_SIZE = "map_size";
    private static final String MAP_KEY = "map_key";
    private static final String MAP_VALUE = "map_value";

    public AdCrossCreative() {}

    public AdCrossCreative(Parcel source) {
        this.cid = source.readInt();
        this.text = source.readString();
        this.title = source.readString();
        this.description = source.readString();
        this.html = source.readString();
        this.click_url = source.readString();
        this.img_url = source.readString();

        // writeToParcel always writes a Bundle, so after a round trip option is a map, never null.
        // It is empty when the original map was null or empty, because a missing map_size key
        // reads as 0.
        Bundle bundle = source.readBundle();
        if(bundle != null) {
            this.option = new HashMap<String, String>();
            int size = bundle.getInt(MAP_SIZE);
            // Indices run from 0 to size-1, matching the indices that writeToParcel assigns.
            for(int i = 0; i < size; i++) {
                this.option.put(bundle.getString(MAP_KEY + i), bundle.getString(MAP_VALUE + i));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.cid);
        dest.writeString(this.text);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.html);
        dest.writeString(this.click_url);
        dest.writeString(this.img_url);

        Bundle bundle = new Bundle();
        // Example: option {"target_view":"v"} gives map_size=1, map_key0="target_view" and
        // map_value0="v". A null or empty map leaves the Bundle with no entries.
        if(this.option != null && !this.option.isEmpty()) {
            int size = this.option.size();
            bundle.putInt(MAP_SIZE, size);
            // each entry gets its own indexed keys so that all entries survive
            int index = 0;
            for (Map.Entry<String, String> entry : this.option.entrySet()) {
                bundle.putString(MAP_KEY + index, entry.getKey());
                bundle.putString(MAP_VALUE + index, entry.getValue());
                index++;
            }
        }
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<AdCrossCreative> CREATOR = new Parcelable.Creator<AdCrossCreative>() {

        @Override
        public AdCrossCreative[] newArray(int size) {
            return new AdCrossCreative[size];
        }

        @Override
        public AdCrossCreative createFromParcel(Parcel source) {
            return new AdCrossCreative(source);
        }

    };

    public AdCrossOptionTargetView getTargetViewOption() {
        // Returns null without a lookup when there is no option map. Otherwise the target_view
        // value, which is null if the key is absent, goes to AdCrossOptionTargetView.of.
        return this.option == null ? null : AdCrossOptionTargetView.of(this.option.get("target_view"));
    }

}
