/*
 * Encodes each ProductDownloadFile as a single identity key. The reader creates an object the
 * first time it sees a key and reuses it for every later occurrence in the parcel.
 */
package com.syvetor.store.wooplazamode.model;

import android.os.Parcel;

import org.parceler.IdentityCollection;

/**
 * Parcels ProductDownloadFile by identity only, as the class has no fields; null is the collection's key 0.
 */
public class ProductDownloadFile$$Parcelable {

	public static void write(ProductDownloadFile value, Parcel parcel, int flags, IdentityCollection identityCollection) {
		// getKey gives -1 for an object not yet recorded; put then records it and returns the key
		// that is written.
		int identity = identityCollection.getKey(value);
		parcel.writeInt(identity != (-1) ? identity : identityCollection.put(value));
	}

	public static ProductDownloadFile read(Parcel parcel, IdentityCollection identityCollection) {
		int identity = parcel.readInt();
		if (identityCollection.containsKey(identity)) {
			return identityCollection.get(identity);
		}
		ProductDownloadFile value = new ProductDownloadFile();
		identityCollection.put(identity, value);
		return value;
	}
}
