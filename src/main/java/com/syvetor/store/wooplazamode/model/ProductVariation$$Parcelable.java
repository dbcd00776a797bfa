/*
 * Writes a ProductVariation into a Parcel and rebuilds it. It shares an IdentityCollection with
 * the caller, so repeated references come back as one instance. write and read must stay in step:
 * a field added to one must be added to the other at the same position, or every later value is
 * read from the wrong offset.
 */
package com.syvetor.store.wooplazamode.model;

import android.os.Parcel;

import java.util.ArrayList;

import org.parceler.IdentityCollection;

/**
 * Parcels ProductVariation field by field in one fixed order, as Product$$Parcelable does: boxed
 * values are preceded by -1 for null or 1 when a value follows, and the attribute list by -1 for
 * null or its size.
 */
public class ProductVariation$$Parcelable {

	public static void write(ProductVariation variation, Parcel parcel, int flags, IdentityCollection identityCollection) {
		int identity = identityCollection.getKey(variation);
		// Already written to this parcel: only the key goes out, and read returns the registered
		// instance without reading any fields.
		if (identity != (-1)) {
			parcel.writeInt(identity);
			return;
		}
		// The new key goes out before the fields, so read can register the object before filling
		// it in.
		parcel.writeInt(identityCollection.put(variation));
		parcel.writeInt(variation.mId);
		writeDouble(variation.mPrice, parcel);
		writeDouble(variation.mRegularPrice, parcel);
		writeDouble(variation.mSalePrice, parcel);
		// Booleans are written as 1 or 0, and read treats only 1 as true.
		parcel.writeInt(variation.mPurchaseable ? 1 : 0);
		parcel.writeInt(variation.mInStock ? 1 : 0);
		parcel.writeInt(variation.mOnSale ? 1 : 0);
		writeLong(variation.mSalePriceDatesFrom, parcel);
		writeLong(variation.mSalePriceDatesTo, parcel);
		if (variation.mAttributes == null) {
			parcel.writeInt((-1));
		}
		else {
			parcel.writeInt(variation.mAttributes.size());
			for (ProductVariationAttribute attribute : variation.mAttributes) {
				// Each attribute uses Java serialization, which works because
				// ProductVariationAttribute is Serializable.
				parcel.writeSerializable(attribute);
			}
		}
	}

	private static void writeDouble(Double value, Parcel parcel) {
		if (value == null) {
			parcel.writeInt((-1));
		}
		else {
			parcel.writeInt(1);
			parcel.writeDouble(value);
		}
	}

	private static void writeLong(Long value, Parcel parcel) {
		if (value == null) {
			parcel.writeInt((-1));
		}
		else {
			parcel.writeInt(1);
			parcel.writeLong(value);
		}
	}

	public static ProductVariation read(Parcel parcel, IdentityCollection identityCollection) {
		int identity = parcel.readInt();
		if (identityCollection.containsKey(identity)) {
			return identityCollection.get(identity);
		}
		ProductVariation variation = new ProductVariation();
		identityCollection.put(identity, variation);
		variation.mId = parcel.readInt();
		// A negative marker means null; otherwise the double follows. For example, the int 1
		// followed by 19.5 gives a price of 19.5.
		variation.mPrice = parcel.readInt() < 0 ? null : parcel.readDouble();
		variation.mRegularPrice = parcel.readInt() < 0 ? null : parcel.readDouble();
		variation.mSalePrice = parcel.readInt() < 0 ? null : parcel.readDouble();
		variation.mPurchaseable = parcel.readInt() == 1;
		variation.mInStock = parcel.readInt() == 1;
		variation.mOnSale = parcel.readInt() == 1;
		variation.mSalePriceDatesFrom = parcel.readInt() < 0 ? null : parcel.readLong();
		variation.mSalePriceDatesTo = parcel.readInt() < 0 ? null : parcel.readLong();
		int attributesSize = parcel.readInt();
		// A size of -1 leaves mAttributes null rather than empty, so null and empty lists stay
		// distinct after a round trip.
		if (attributesSize >= 0) {
			variation.mAttributes = new ArrayList<ProductVariationAttribute>(attributesSize);
			for (int i = 0; i < attributesSize; i++) {
				variation.mAttributes.add((ProductVariationAttribute) parcel.readSerializable());
			}
		}
		return variation;
	}
}
