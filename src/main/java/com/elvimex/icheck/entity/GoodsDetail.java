/*
 * Holds a goods item's detail values in package-private fields with no accessors, so only code in
 * the same package can read or set them.
 */
package com.elvimex.icheck.entity;

public class GoodsDetail {
    String recordId;
    String goodsName;
    String goodsPrice0;
    String goodsPrice2;
    int goodsCnt0;
    String goodsImageUrl0;
    String goodsImageUrl1;
    String goodsImageUrl2;
    String goodsImageUrl3;
    String goodsImageUrl4;
    String goodsContent;
    String sendDescription;
}
