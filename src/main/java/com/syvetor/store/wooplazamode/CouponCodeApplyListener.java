/*
 * Callbacks reporting a coupon attempt as applied with the resulting coupon, failed without
 * detail, or rejected with an error text.
 */
package com.syvetor.store.wooplazamode;

import com.syvetor.store.wooplazamode.model.Coupon;

public interface CouponCodeApplyListener {
    void onApplyCouponSuccess(Coupon coupon);

    void onApplyCouponFail();

    void onApplyCouponInvalid(String error);
}
