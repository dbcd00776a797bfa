/*
 * Callbacks for a cart load that succeeded or failed with an error text.
 */
package com.syvetor.store.wooplazamode.listener;

public interface CartLoadListener {
    void onSuccess();

    void onFail(String error);
}
