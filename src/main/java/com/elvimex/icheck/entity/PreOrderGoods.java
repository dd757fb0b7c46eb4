package com.elvimex.icheck.entity;

/**
 * One goods line of a merchant's pre-order (MerchantGoods.preOrderGoods / invalidGoods).
 */
public class PreOrderGoods {
}
