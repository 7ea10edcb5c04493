/*
 * Image data for a recipe. It has its own url and three thumbnail sizes, and falls back to a
 * nested RecipeImagePack for any of them that are null. Each getter returns its own field if set
 * and otherwise asks the pack. Each setter writes both its own field and the pack, so the pack
 * must be set before any setter is called. In parcels, the four url strings are followed by the
 * pack.
 */
package com.fenvinor.mobile.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvinor.mobile.utils.Util;

public class RecipeImage implements Parcelable {

    private String url;
    private RecipeImageThumb thumb;
    private RecipeImageThumb thumb400;
    private RecipeImageThumb thumb800;

    private RecipeImagePack image;

    public RecipeImage() {
    }

    public RecipeImage(Parcel p) {
        readFromParcel(p);
    }

    /**
     * Both paths add the server prefix. Example: a url of "/r/1.jpg" gives Util.serverUrl() +
     * "/r/1.jpg". When url is null, the pack's relative url is used with the same prefix.
     */
    public String getUrl() {
        if (url != null) {
            return Util.serverUrl() + url;
        } else {
            return image.getUrl();
        }
    }

    /**
     * Also copies the value into the pack, which throws if setImage has not been called yet.
     */
    public void setUrl(String url) {
        this.url = url;
        image.setUrl(url);
    }

    public RecipeImageThumb getThumb() {
        return thumb != null ? thumb : image.getThumb();
    }

    public void setThumb(RecipeImageThumb thumb) {
        this.thumb = thumb;
        image.setThumb(thumb);
    }

    public RecipeImageThumb getThumb400() {
        return thumb400 != null ? thumb400 : image.getThumb400();
    }

    public void setThumb400(RecipeImageThumb thumb400) {
        this.thumb400 = thumb400;
        image.setThumb400(thumb400);
    }

    public RecipeImageThumb getThumb800() {
        return thumb800 != null ? thumb800 : image.getThumb800();
    }

    public void setThumb800(RecipeImageThumb thumb800) {
        this.thumb800 = thumb800;
        image.setThumb800(thumb800);
    }

    public RecipeImagePack getImage() {
        return image;
    }

    /**
     * Replacing the pack does not clear the fields on this object, and any non-null ones still
     * take priority in the getters.
     */
    public void setImage(RecipeImagePack image) {
        this.image = image;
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

    /**
     * Missing fields are filled from the pack before writing, which changes this object. The three
     * thumbs must be non-null after the fallback, because their url is read directly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (url == null) {
            url = image.url;
        }

        if (thumb == null) {
            thumb = image.getThumb();
        }

        if (thumb400 == null) {
            thumb400 = image.getThumb400();
        }

        if (thumb800 == null) {
            thumb800 = image.getThumb800();
        }
        // The stream holds url, then the thumb, thumb400 and thumb800 url strings, then the pack.
        // readFromParcel reads them in the same order.
        dest.writeString(url);
        dest.writeString(thumb.url);
        dest.writeString(thumb400.url);
        dest.writeString(thumb800.url);
        // The pack writes its own copy of the url and the three thumb urls, so those strings
        // appear twice in the stream.
        dest.writeParcelable(image, flags);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public RecipeImage createFromParcel(Parcel in) {
            return new RecipeImage(in);
        }

        @Override
        public RecipeImage[] newArray(int size) {
            return new RecipeImage[size];
        }
    };

    /**
     * The first string is read only to keep the stream position. url is then replaced by the
     * pack's raw url.
     */
    private void readFromParcel(Parcel p) {
        url = p.readString();
        // New thumbs are built from the stored url strings only. The source bytes on the original
        // thumbs are not kept.
        thumb = new RecipeImageThumb(p.readString());
        thumb400 = new RecipeImageThumb(p.readString());
        thumb800 = new RecipeImageThumb(p.readString());
        // The stream must contain a non-null pack, because the next line reads its url.
        image = p.readParcelable(getClass().getClassLoader());
        url = image.url;
    }

}
