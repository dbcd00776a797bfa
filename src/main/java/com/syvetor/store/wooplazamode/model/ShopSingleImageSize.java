/*
 * Subtype of ShopImageSize that adds nothing; unknown JSON keys are skipped.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopSingleImageSize extends ShopImageSize{
}
