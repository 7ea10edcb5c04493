/*
 * Each url is written and read back in raw form, while the getters return it with the server
 * prefix. The parcel holds four strings in a fixed order, with no source bytes. After reading, the
 * three thumbs are always new non-null objects, even when the strings stored in them are null.
 */
package com.fenvinor.mobile.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvinor.mobile.utils.Util;

/**
 * Stores the image url relative to the server. getUrl adds the prefix on each read; RecipeImage's
 * parcel code reads the raw url.
 */
public class RecipeImagePack implements Parcelable {

    /**
     * Left package-private so RecipeImage can read and copy the raw url directly.
     */
    String url;
    private RecipeImageThumb thumb;
    private RecipeImageThumb thumb400;
    private RecipeImageThumb thumb800;

    public RecipeImagePack() {
    }

    public RecipeImagePack(Parcel p) {
        readFromParcel(p);
    }

    public String getUrl() {
        return Util.serverUrl() + url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RecipeImageThumb getThumb() {
        return thumb;
    }

    public void setThumb(RecipeImageThumb thumb) {
        this.thumb = thumb;
    }

    public RecipeImageThumb getThumb400() {
        return thumb400;
    }

    public void setThumb400(RecipeImageThumb thumb400) {
        this.thumb400 = thumb400;
    }

    public RecipeImageThumb getThumb800() {
        return thumb800;
    }

    public void setThumb800(RecipeImageThumb thumb800) {
        this.thumb800 = thumb800;
    }

    @Override
    public String toString() {
        return "RecipeImage [url=" + url + ", thumb=" + thumb + ", thumb400="
                + thumb400 + ", thumb800=" + thumb800 + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // Reads url from each thumb, so all three thumbs must be non-null, and only their urls are
        // written.
        dest.writeString(thumb.url);
        dest.writeString(thumb400.url);
        dest.writeString(thumb800.url);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public RecipeImagePack createFromParcel(Parcel in) {
            return new RecipeImagePack(in);
        }

        @Override
        public RecipeImagePack[] newArray(int size) {
            return new RecipeImagePack[size];
        }
    };

    /**
     * Reads the four strings in the order writeToParcel writes them. Each thumb is rebuilt around
     * its raw url.
     */
    private void readFromParcel(Parcel p) {
        url = p.readString();
        thumb = new RecipeImageThumb(p.readString());
        thumb400 = new RecipeImageThumb(p.readString());
        thumb800 = new RecipeImageThumb(p.readString());
    }

}
