/*
 * Parcels each ProductImage as one int key, so several references to the same image are read back
 * as one shared object.
 */
package com.syvetor.store.wooplazamode.model;

import android.os.Parcel;

import org.parceler.IdentityCollection;

/**
 * Parcels ProductImage by identity only, as the class has no fields; null is the collection's key 0.
 */
public class ProductImage$$Parcelable {

	public static void write(ProductImage value, Parcel parcel, int flags, IdentityCollection identityCollection) {
		int identity = identityCollection.getKey(value);
		parcel.writeInt(identity != (-1) ? identity : identityCollection.put(value));
	}

	public static ProductImage read(Parcel parcel, IdentityCollection identityCollection) {
		// The key is read first; whether it is already known decides between reuse and a new
		// instance.
		int identity = parcel.readInt();
		if (identityCollection.containsKey(identity)) {
			return identityCollection.get(identity);
		}
		ProductImage value = new ProductImage();
		identityCollection.put(identity, value);
		return value;
	}
}
