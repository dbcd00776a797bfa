/*
 * Holds one drawer entry. Its type is fixed when it is built. The page id and title are set later
 * through setters and read back unchanged.
 */
package com.syvetor.store.wooplazamode.model;

/** A drawer menu entry; PAGE entries open a store page. */
public class DrawerMenuItem {

    public enum Type {
        PAGE
    }

    Type mType;

    /**
     * Stays 0 until setPageId is called.
     */
    int mPageId;

    String mTitle;

    public DrawerMenuItem(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    public int getPageId() {
        return mPageId;
    }

    public void setPageId(int pageId) {
        mPageId = pageId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
