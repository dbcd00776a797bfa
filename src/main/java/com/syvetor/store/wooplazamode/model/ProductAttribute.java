/*
 * Describes a product attribute read from JSON that can also travel in an Android Parcel.
 * writeToParcel and CREATOR must handle the fields in the same order: id, name, slug, options,
 * then the variation flag as an int. Changing one side alone shifts every later read.
 */
package com.syvetor.store.wooplazamode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductAttribute implements Parcelable, Serializable {

    @JsonProperty("id")
    int mId;

    @JsonProperty("name")
    String mName;

    @JsonProperty("slug")
    String mSlug;

    @JsonProperty("options")
    List<String> mOptions;

    @JsonProperty("variation")
    boolean mVariation;

    public static final Creator<ProductAttribute> CREATOR = new Creator<ProductAttribute>() {
        @Override
        public ProductAttribute createFromParcel(Parcel in) {
            ProductAttribute a = new ProductAttribute();
            a.mId = in.readInt();
            a.mName = in.readString();
            a.mSlug = in.readString();
            // createStringArrayList gives null for a list written as null by writeStringList, so a
            // missing options list stays null after the round trip.
            a.mOptions = in.createStringArrayList();
            // The flag was written as 1 or 0, so only 1 reads back as true.
            a.mVariation = in.readInt() == 1;
            return a;
        }

        @Override
        public ProductAttribute[] newArray(int size) {
            return new ProductAttribute[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mSlug);
        dest.writeStringList(mOptions);
        dest.writeInt(mVariation ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSlug() {
        return mSlug;
    }

    public boolean isVariation() {
        return mVariation;
    }

    public List<String> getOptions() {
        return mOptions;
    }
}
