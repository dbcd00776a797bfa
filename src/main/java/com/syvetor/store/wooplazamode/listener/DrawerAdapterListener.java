/*
 * Notified when static pages are loaded; CustomActivity rebuilds its options menu.
 */
package com.syvetor.store.wooplazamode.listener;

public interface DrawerAdapterListener {
    void onStaticPagesLoad();
}
