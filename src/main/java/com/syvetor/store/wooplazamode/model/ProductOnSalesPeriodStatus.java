/*
 * The four sale-period states that ProductVariation reports.
 */
package com.syvetor.store.wooplazamode.model;

public enum ProductOnSalesPeriodStatus {
    ON_SALE, SOON, EXPIRED, NOT_ON_SALE
}
