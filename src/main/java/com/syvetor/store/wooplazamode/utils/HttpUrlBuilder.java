/*
 * Supplies the two API base addresses, each read from a system property with a fallback. The store
 * address comes back as a new Uri.Builder, so each caller appends paths without affecting others.
 */
package com.syvetor.store.wooplazamode.utils;

import android.net.Uri;

public class HttpUrlBuilder {

    /**
     * A fresh builder on the store API's base address (system property "syvetor.store.url").
     */
    public static Uri.Builder getSyvetorUrlBuilder() {
        return Uri.parse(System.getProperty("syvetor.store.url", "http://shop.example/")).buildUpon();
    }

    /**
     * The app-builder API's base address, ending in "/" (system property "syvetor.appbuilder.url").
     */
    public static String getAppBuilderUrl() {
        return System.getProperty("syvetor.appbuilder.url", "https://appbuilder.example/api.asmx/");
    }
}
