/*
 * A directory podcast with its id, name and artwork URL, passed between screens as a Parcelable.
 * writeToParcel writes the id, name and artworkUrl100, and CREATOR reads them back in that same
 * order.
 */
package com.talrevio.radiorelax.itunes.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrevio.radiorelax.ypylibs.model.AbstractModel;

/**
 * A podcast of the directory's feeds. Parcelable, as the detail screen receives it in its
 * arguments.
 */
public class PodCastModel extends AbstractModel implements Parcelable {
    private String name;
    private String artworkUrl100;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later value.
     */
    public static final Creator<PodCastModel> CREATOR = new Creator<PodCastModel>() {
        @Override
        public PodCastModel createFromParcel(Parcel in) {
            PodCastModel model = new PodCastModel();
            // id is the AbstractModel field, filled directly since there is no setter here.
            model.id = in.readLong();
            model.name = in.readString();
            model.artworkUrl100 = in.readString();
            return model;
        }

        @Override
        public PodCastModel[] newArray(int size) {
            return new PodCastModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getArtWork() {
        return artworkUrl100;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(artworkUrl100);
    }
}
