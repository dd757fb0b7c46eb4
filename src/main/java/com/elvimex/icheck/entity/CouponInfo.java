package com.elvimex.icheck.entity;

/**
 * A coupon offered for a merchant's pre-order (MerchantGoods.couponInfos).
 */
public class CouponInfo {
}
