/*
 * Copies a Product into an Android Parcel and rebuilds it, one field at a time, so the product can
 * pass between Android components. The static write and read methods must visit the fields in
 * exactly the same order, because the parcel holds bare values with no field names. One
 * IdentityCollection is shared through a whole write or read, including the nested image,
 * download, tab, variation and dimension writers. When the same Product instance is met again,
 * only its integer key is stored, and read hands back the object it already built. CREATOR is the
 * entry point Android calls to unpack, and writeToParcel is the entry point for packing.
 */
package com.syvetor.store.wooplazamode.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one Product so that it can go anywhere a Parcelable is accepted; getParcel hands back the
 * wrapped object.
 */
public class Product$$Parcelable implements Parcelable, ParcelWrapper<Product> {

	/**
	 * Android calls this to rebuild a wrapper from a parcel. Each top-level read starts with an
	 * empty IdentityCollection, so keys from an earlier parcel never resolve here.
	 */
	public static final Parcelable.Creator<Product$$Parcelable> CREATOR = new Parcelable.Creator<Product$$Parcelable>() {
		@Override
		public Product$$Parcelable createFromParcel(Parcel parcel) {
			return new Product$$Parcelable(Product$$Parcelable.read(parcel, new IdentityCollection()));
		}

		@Override
		public Product$$Parcelable[] newArray(int size) {
			return new Product$$Parcelable[size];
		}
	};

	private Product product;

	public Product$$Parcelable(Product product) {
		this.product = product;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// A fresh IdentityCollection per top-level write means keys are numbered from scratch for
		// every parcel, which matches the fresh collection that CREATOR uses when reading.
		write(product, parcel, flags, new IdentityCollection());
	}

	/**
	 * The layout always starts with an int identity key. If this product was already written
	 * during the same pass, the key is the only thing written; otherwise the key is followed by
	 * every field in a fixed order that read consumes in the same sequence.
	 */
	public static void write(Product product, Parcel parcel, int flags, IdentityCollection identityCollection) {
		int identity = identityCollection.getKey(product);
		if (identity != (-1)) {
			parcel.writeInt(identity);
		}
		else {
			// The key from put is written before any field. The reader therefore sees a key it
			// does not know yet and builds a new object, instead of looking one up.
			parcel.writeInt(identityCollection.put(product));
			// List convention used throughout: -1 stands for a null list, otherwise the size is
			// written and then each element. An empty list writes 0 and reads back as an empty
			// list, not as null.
			if (product.mTags == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.mTags.size());
				for (String tag : product.mTags) {
					parcel.writeString(tag);
				}
			}
			// Primitive fields are written as they are, with no null marker, so they always take
			// up exactly one slot.
			parcel.writeInt(product.mTotalSales);
			parcel.writeDouble(product.mStockQuantity);
			if (product.mImages == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.mImages.size());
				for (ProductImage image : product.mImages) {
					ProductImage$$Parcelable.write(image, parcel, flags, identityCollection);
				}
			}
			// Boxed numbers use a presence marker: 1 followed by the value, or -1 with nothing
			// after it. For example, a null regular price takes one int, and 19.5 takes the int 1
			// followed by the double 19.5.
			if (product.mRegularPrice == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(1);
				parcel.writeDouble(product.mRegularPrice);
			}
			if (product.mRelatedIds == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.mRelatedIds.size());
				for (Integer relatedId : product.mRelatedIds) {
					// Each element of an Integer list carries its own marker, so null entries
					// inside the list survive the round trip.
					if (relatedId == null) {
						parcel.writeInt((-1));
					}
					else {
						parcel.writeInt(1);
						parcel.writeInt(relatedId);
					}
				}
			}
			if (product.mSalePrice == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(1);
				parcel.writeDouble(product.mSalePrice);
			}
			if (product.mDownloads == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.mDownloads.size());
				for (ProductDownloadFile downloadFile : product.mDownloads) {
					ProductDownloadFile$$Parcelable.write(downloadFile, parcel, flags, identityCollection);
				}
			}
			// Parcel strings carry null themselves, so string fields need no marker of their own.
			parcel.writeString(product.mDescription);
			parcel.writeString(product.mShortDescription);
			if (product.mCategories == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.mCategories.size());
				for (String category : product.mCategories) {
					parcel.writeString(category);
				}
			}
			parcel.writeString(product.mFeaturedSrc256);
			// Booleans are written as 1 or 0; the reader treats only 1 as true.
			parcel.writeInt(product.mFeatured ? 1 : 0);
			if (product.mCategoryIds == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.mCategoryIds.size());
				for (Integer categoryId : product.mCategoryIds) {
					if (categoryId == null) {
						parcel.writeInt((-1));
					}
					else {
						parcel.writeInt(1);
						parcel.writeInt(categoryId);
					}
				}
			}
			parcel.writeInt(product.mOnSale ? 1 : 0);
			if (product.mSalePriceDatesFrom == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(1);
				parcel.writeLong(product.mSalePriceDatesFrom);
			}
			parcel.writeString(product.mFeaturedSrc1080);
			parcel.writeInt(product.mVisible ? 1 : 0);
			parcel.writeString(product.mFeaturedSrc);
			if (product.mCustomTabs == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.mCustomTabs.size());
				for (ProductCustomTab customTab : product.mCustomTabs) {
					ProductCustomTab$$Parcelable.write(customTab, parcel, flags, identityCollection);
				}
			}
			parcel.writeString(product.mCatalogVisibility);
			parcel.writeString(product.mTitle);
			parcel.writeInt(product.stepCount);
			parcel.writeInt(product.mVirtual ? 1 : 0);
			parcel.writeInt(product.mInStock ? 1 : 0);
			if (product.mPrice == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(1);
				parcel.writeDouble(product.mPrice);
			}
			parcel.writeString(product.mSku);
			if (product.mVariations == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.mVariations.size());
				for (ProductVariation variation : product.mVariations) {
					ProductVariation$$Parcelable.write(variation, parcel, flags, identityCollection);
				}
			}
			if (product.customFields == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.customFields.size());
				for (ProductCustomField customField : product.customFields) {
					// Custom fields go through Java serialization rather than a parcel writer.
					// Every element must therefore be Serializable, and the reader casts each one
					// back.
					parcel.writeSerializable(customField);
				}
			}
			parcel.writeInt(product.mPurchaseable ? 1 : 0);
			if (product.mSalePriceDatesTo == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(1);
				parcel.writeLong(product.mSalePriceDatesTo);
			}
			parcel.writeInt(product.mQtyInCart);
			if (product.mCrossSellIds == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.mCrossSellIds.size());
				for (Integer crossSellId : product.mCrossSellIds) {
					if (crossSellId == null) {
						parcel.writeInt((-1));
					}
					else {
						parcel.writeInt(1);
						parcel.writeInt(crossSellId);
					}
				}
			}
			parcel.writeInt(product.mSoldIndividually ? 1 : 0);
			parcel.writeString(product.mFeaturedSrc512);
			parcel.writeInt(product.mSpecialOfferRemainingTime);
			parcel.writeString(product.mPriceHtml);
			parcel.writeInt(product.mDownloadable ? 1 : 0);
			parcel.writeString(product.mButtonText);
			// Nested map encoding: the outer size or -1, then for each entry the key string,
			// followed by the inner map's size or -1 and its key/value string pairs.
			if (product.mVariationsOptions == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.mVariationsOptions.size());
				for (Map.Entry<String, Map<String, String>> entry : product.mVariationsOptions.entrySet()) {
					parcel.writeString(entry.getKey());
					if (entry.getValue() == null) {
						parcel.writeInt((-1));
					}
					else {
						parcel.writeInt(entry.getValue().size());
						for (Map.Entry<String, String> option : entry.getValue().entrySet()) {
							parcel.writeString(option.getKey());
							parcel.writeString(option.getValue());
						}
					}
				}
			}
			parcel.writeString(product.mSyvetorVideoPost);
			parcel.writeInt(product.mId);
			parcel.writeInt(product.mRatingCount);
			parcel.writeString(product.mType);
			parcel.writeString(product.mPermalink);
			parcel.writeString(product.mFeaturedSrc960);
			parcel.writeInt(product.mBackordersAllowed ? 1 : 0);
			parcel.writeInt(product.mReviewsAllowed ? 1 : 0);
			if (product.mUpsellIds == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.mUpsellIds.size());
				for (Integer upsellId : product.mUpsellIds) {
					if (upsellId == null) {
						parcel.writeInt((-1));
					}
					else {
						parcel.writeInt(1);
						parcel.writeInt(upsellId);
					}
				}
			}
			parcel.writeDouble(product.mAverageRating);
			parcel.writeInt(product.mBackordered ? 1 : 0);
			parcel.writeString(product.mBackorder);
			parcel.writeString(product.mWeight);
			if (product.mAttributes == null) {
				parcel.writeInt((-1));
			}
			else {
				parcel.writeInt(product.mAttributes.size());
				for (ProductAttribute attribute : product.mAttributes) {
					// writeParcelable also records the element's class name, which the reader
					// resolves with a class loader.
					parcel.writeParcelable(attribute, flags);
				}
			}
			parcel.writeInt(product.mManagingStock ? 1 : 0);
			parcel.writeString(product.productUrl);
			// Dimensions come last. They are handed to their own writer with the same identity
			// collection, and this method writes no marker for them.
			ProductDimensions$$Parcelable.write(product.mDimensions, parcel, flags, identityCollection);
		}
	}

	@Override
	public Product getParcel() {
		return product;
	}

	/**
	 * Mirrors write. A key already in the collection returns the stored instance; a key that is
	 * still only reserved means a cycle that cannot be rebuilt, and an exception is thrown. An
	 * unseen key creates a new Product and then reads the fields in write's order.
	 */
	public static Product read(Parcel parcel, IdentityCollection identityCollection) {
		int identity = parcel.readInt();
		if (identityCollection.containsKey(identity)) {
			if (identityCollection.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (Product) identityCollection.get(identity);
		}
		// The new Product is registered before any of its fields are read. Nested readers that
		// reach this same product therefore get this instance back while it is still being filled
		// in.
		int reservation = identityCollection.reserve();
		Product product = new Product();
		identityCollection.put(reservation, product);
		// A negative size means the list was null when written; any other value is the number of
		// elements that follow.
		int tagsSize = parcel.readInt();
		ArrayList<String> tags;
		if (tagsSize < 0) {
			tags = null;
		}
		else {
			tags = new ArrayList<String>(tagsSize);
			for (int i = 0; i < tagsSize; i++) {
				tags.add(parcel.readString());
			}
		}
		product.mTags = tags;
		product.mTotalSales = parcel.readInt();
		product.mStockQuantity = parcel.readDouble();
		int imagesSize = parcel.readInt();
		ArrayList<ProductImage> images;
		if (imagesSize < 0) {
			images = null;
		}
		else {
			images = new ArrayList<ProductImage>(imagesSize);
			for (int i = 0; i < imagesSize; i++) {
				images.add(ProductImage$$Parcelable.read(parcel, identityCollection));
			}
		}
		product.mImages = images;
		// The marker is read first. When it is negative, no double follows, and the next read
		// belongs to the next field.
		boolean regularPriceNull = parcel.readInt() < 0;
		Double regularPrice = regularPriceNull ? null : parcel.readDouble();
		product.mRegularPrice = regularPrice;
		int relatedIdsSize = parcel.readInt();
		ArrayList<Integer> relatedIds;
		if (relatedIdsSize < 0) {
			relatedIds = null;
		}
		else {
			relatedIds = new ArrayList<Integer>(relatedIdsSize);
			for (int i = 0; i < relatedIdsSize; i++) {
				boolean relatedIdNull = parcel.readInt() < 0;
				Integer relatedId = relatedIdNull ? null : parcel.readInt();
				relatedIds.add(relatedId);
			}
		}
		product.mRelatedIds = relatedIds;
		boolean salePriceNull = parcel.readInt() < 0;
		Double salePrice = salePriceNull ? null : parcel.readDouble();
		product.mSalePrice = salePrice;
		int downloadsSize = parcel.readInt();
		ArrayList<ProductDownloadFile> downloads;
		if (downloadsSize < 0) {
			downloads = null;
		}
		else {
			downloads = new ArrayList<ProductDownloadFile>(downloadsSize);
			for (int i = 0; i < downloadsSize; i++) {
				downloads.add(ProductDownloadFile$$Parcelable.read(parcel, identityCollection));
			}
		}
		product.mDownloads = downloads;
		product.mDescription = parcel.readString();
		product.mShortDescription = parcel.readString();
		int categoriesSize = parcel.readInt();
		ArrayList<String> categories;
		if (categoriesSize < 0) {
			categories = null;
		}
		else {
			categories = new ArrayList<String>(categoriesSize);
			for (int i = 0; i < categoriesSize; i++) {
				categories.add(parcel.readString());
			}
		}
		product.mCategories = categories;
		product.mFeaturedSrc256 = parcel.readString();
		// Only the value 1 maps to true, matching the 1/0 that write uses.
		product.mFeatured = parcel.readInt() == 1;
		int categoryIdsSize = parcel.readInt();
		ArrayList<Integer> categoryIds;
		if (categoryIdsSize < 0) {
			categoryIds = null;
		}
		else {
			categoryIds = new ArrayList<Integer>(categoryIdsSize);
			for (int i = 0; i < categoryIdsSize; i++) {
				boolean categoryIdNull = parcel.readInt() < 0;
				Integer categoryId = categoryIdNull ? null : parcel.readInt();
				categoryIds.add(categoryId);
			}
		}
		product.mCategoryIds = categoryIds;
		product.mOnSale = parcel.readInt() == 1;
		boolean salePriceDatesFromNull = parcel.readInt() < 0;
		Long salePriceDatesFrom = salePriceDatesFromNull ? null : parcel.readLong();
		product.mSalePriceDatesFrom = salePriceDatesFrom;
		product.mFeaturedSrc1080 = parcel.readString();
		product.mVisible = parcel.readInt() == 1;
		product.mFeaturedSrc = parcel.readString();
		int customTabsSize = parcel.readInt();
		ArrayList<ProductCustomTab> customTabs;
		if (customTabsSize < 0) {
			customTabs = null;
		}
		else {
			customTabs = new ArrayList<ProductCustomTab>(customTabsSize);
			for (int i = 0; i < customTabsSize; i++) {
				customTabs.add(ProductCustomTab$$Parcelable.read(parcel, identityCollection));
			}
		}
		product.mCustomTabs = customTabs;
		product.mCatalogVisibility = parcel.readString();
		product.mTitle = parcel.readString();
		product.stepCount = parcel.readInt();
		product.mVirtual = parcel.readInt() == 1;
		product.mInStock = parcel.readInt() == 1;
		boolean priceNull = parcel.readInt() < 0;
		Double price = priceNull ? null : parcel.readDouble();
		product.mPrice = price;
		product.mSku = parcel.readString();
		int variationsSize = parcel.readInt();
		ArrayList<ProductVariation> variations;
		if (variationsSize < 0) {
			variations = null;
		}
		else {
			variations = new ArrayList<ProductVariation>(variationsSize);
			for (int i = 0; i < variationsSize; i++) {
				variations.add(ProductVariation$$Parcelable.read(parcel, identityCollection));
			}
		}
		product.mVariations = variations;
		int customFieldsSize = parcel.readInt();
		ArrayList<ProductCustomField> customFields;
		if (customFieldsSize < 0) {
			customFields = null;
		}
		else {
			customFields = new ArrayList<ProductCustomField>(customFieldsSize);
			for (int i = 0; i < customFieldsSize; i++) {
				// Must match writeSerializable in write; each element is cast back to
				// ProductCustomField.
				customFields.add((ProductCustomField) parcel.readSerializable());
			}
		}
		product.customFields = customFields;
		product.mPurchaseable = parcel.readInt() == 1;
		boolean salePriceDatesToNull = parcel.readInt() < 0;
		Long salePriceDatesTo = salePriceDatesToNull ? null : parcel.readLong();
		product.mSalePriceDatesTo = salePriceDatesTo;
		product.mQtyInCart = parcel.readInt();
		int crossSellIdsSize = parcel.readInt();
		ArrayList<Integer> crossSellIds;
		if (crossSellIdsSize < 0) {
			crossSellIds = null;
		}
		else {
			crossSellIds = new ArrayList<Integer>(crossSellIdsSize);
			for (int i = 0; i < crossSellIdsSize; i++) {
				boolean crossSellIdNull = parcel.readInt() < 0;
				Integer crossSellId = crossSellIdNull ? null : parcel.readInt();
				crossSellIds.add(crossSellId);
			}
		}
		product.mCrossSellIds = crossSellIds;
		product.mSoldIndividually = parcel.readInt() == 1;
		product.mFeaturedSrc512 = parcel.readString();
		product.mSpecialOfferRemainingTime = parcel.readInt();
		product.mPriceHtml = parcel.readString();
		product.mDownloadable = parcel.readInt() == 1;
		product.mButtonText = parcel.readString();
		int variationsOptionsSize = parcel.readInt();
		HashMap<String, Map<String, String>> variationsOptions;
		if (variationsOptionsSize < 0) {
			variationsOptions = null;
		}
		else {
			// The map's starting capacity is computed from the entry count, so filling it does not
			// force repeated resizing.
			variationsOptions = new HashMap<String, Map<String, String>>(MapsUtil.initialHashMapCapacity(variationsOptionsSize));
			for (int i = 0; i < variationsOptionsSize; i++) {
				String attributeKey = parcel.readString();
				int optionsSize = parcel.readInt();
				HashMap<String, String> options;
				if (optionsSize < 0) {
					options = null;
				}
				else {
					// A negative inner size restores a null map under this key rather than an
					// empty one.
					options = new HashMap<String, String>(MapsUtil.initialHashMapCapacity(optionsSize));
					for (int j = 0; j < optionsSize; j++) {
						String optionKey = parcel.readString();
						String optionValue = parcel.readString();
						options.put(optionKey, optionValue);
					}
				}
				variationsOptions.put(attributeKey, options);
			}
		}
		product.mVariationsOptions = variationsOptions;
		product.mSyvetorVideoPost = parcel.readString();
		product.mId = parcel.readInt();
		product.mRatingCount = parcel.readInt();
		product.mType = parcel.readString();
		product.mPermalink = parcel.readString();
		product.mFeaturedSrc960 = parcel.readString();
		product.mBackordersAllowed = parcel.readInt() == 1;
		product.mReviewsAllowed = parcel.readInt() == 1;
		int upsellIdsSize = parcel.readInt();
		ArrayList<Integer> upsellIds;
		if (upsellIdsSize < 0) {
			upsellIds = null;
		}
		else {
			upsellIds = new ArrayList<Integer>(upsellIdsSize);
			for (int i = 0; i < upsellIdsSize; i++) {
				boolean upsellIdNull = parcel.readInt() < 0;
				Integer upsellId = upsellIdNull ? null : parcel.readInt();
				upsellIds.add(upsellId);
			}
		}
		product.mUpsellIds = upsellIds;
		product.mAverageRating = parcel.readDouble();
		product.mBackordered = parcel.readInt() == 1;
		product.mBackorder = parcel.readString();
		product.mWeight = parcel.readString();
		int attributesSize = parcel.readInt();
		ArrayList<ProductAttribute> attributes;
		if (attributesSize < 0) {
			attributes = null;
		}
		else {
			attributes = new ArrayList<ProductAttribute>(attributesSize);
			for (int i = 0; i < attributesSize; i++) {
				// This wrapper's class loader is used to resolve the class name that
				// writeParcelable stored for each attribute.
				attributes.add((ProductAttribute) parcel.readParcelable(Product$$Parcelable.class.getClassLoader()));
			}
		}
		product.mAttributes = attributes;
		product.mManagingStock = parcel.readInt() == 1;
		product.productUrl = parcel.readString();
		// Dimensions are read last, mirroring write, using the shared identity collection.
		product.mDimensions = ProductDimensions$$Parcelable.read(parcel, identityCollection);
		// The product is stored again under the key read from the stream, so later occurrences of
		// that key in the same parcel return this same instance.
		identityCollection.put(identity, product);
		return product;
	}

	@Override
	public int describeContents() {
		// Returns 0: this wrapper reports no special contents, such as file descriptors, to the
		// parcel.
		return 0;
	}
}
