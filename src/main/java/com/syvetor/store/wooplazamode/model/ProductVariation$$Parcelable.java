package com.syvetor.store.wooplazamode.model;

import android.os.Parcel;

import java.util.List;

import org.parceler.IdentityCollection;

/**
 * Parcels ProductVariation field by field in one fixed order; boxed values and the attribute list
 * go through writeValue, which keeps null.
 */
public class ProductVariation$$Parcelable {

	public static void write(ProductVariation variation, Parcel parcel, int flags, IdentityCollection identityCollection) {
		int identity = identityCollection.getKey(variation);
		if (identity != (-1)) {
			parcel.writeInt(identity);
			return;
		}
		parcel.writeInt(identityCollection.put(variation));
		parcel.writeInt(variation.mId);
		parcel.writeValue(variation.mPrice);
		parcel.writeValue(variation.mRegularPrice);
		parcel.writeValue(variation.mSalePrice);
		parcel.writeInt(variation.mPurchaseable ? 1 : 0);
		parcel.writeInt(variation.mInStock ? 1 : 0);
		parcel.writeInt(variation.mOnSale ? 1 : 0);
		parcel.writeValue(variation.mSalePriceDatesFrom);
		parcel.writeValue(variation.mSalePriceDatesTo);
		parcel.writeValue(variation.mAttributes);
	}

	@SuppressWarnings("unchecked")
	public static ProductVariation read(Parcel parcel, IdentityCollection identityCollection) {
		int identity = parcel.readInt();
		if (identityCollection.containsKey(identity)) {
			return identityCollection.get(identity);
		}
		ProductVariation variation = new ProductVariation();
		identityCollection.put(identity, variation);
		ClassLoader loader = ProductVariation.class.getClassLoader();
		variation.mId = parcel.readInt();
		variation.mPrice = (Double) parcel.readValue(loader);
		variation.mRegularPrice = (Double) parcel.readValue(loader);
		variation.mSalePrice = (Double) parcel.readValue(loader);
		variation.mPurchaseable = parcel.readInt() == 1;
		variation.mInStock = parcel.readInt() == 1;
		variation.mOnSale = parcel.readInt() == 1;
		variation.mSalePriceDatesFrom = (Long) parcel.readValue(loader);
		variation.mSalePriceDatesTo = (Long) parcel.readValue(loader);
		variation.mAttributes = (List<ProductVariationAttribute>) parcel.readValue(loader);
		return variation;
	}
}
