package com.syvetor.store.wooplazamode.utils;

import android.net.Uri;

public class HttpUrlBuilder {

    /**
     * A fresh builder on the store API's base address (system property "syvetor.store.url").
     */
    public static Uri.Builder getSyvetorUrlBuilder() {
        return Uri.parse(System.getProperty("syvetor.store.url", "http://shop.example/")).buildUpon();
    }
}
