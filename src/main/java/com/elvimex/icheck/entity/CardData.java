/*
 * Holds one card record parsed from JSON. It has string identifiers, two groups of ten integers
 * prefixed cri and dete with the same suffixes, a special1 block, shadow settings, status and
 * sdate. jsonToCardList turns JSON array text into a list of these through Gson and keeps only
 * records that carry a typeCode. The shadow index list is stored as raw JSON text and decoded to
 * an int array by getShadowIndex on every read, which is why that getter and setter have different
 * types. All other members are plain field accessors.
 */
package com.elvimex.icheck.entity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片信息Data
 */
public class CardData {

    /**
     * In jsonToCardList, Gson fills these private fields by matching JSON keys to field names, so
     * renaming a field silently drops its value. Missing keys leave ints at 0 and strings null.
     */
    private String typeCode;
    /**
     * typeId, id and sdate are copied as-is from the JSON. jsonToCardList checks only typeCode.
     */
    private String typeId;
    private int criMaxLine;
    private int criMaxCol;
    private int criMaxNumber;
    private int criHoriStep;
    private int criVertStep;
    private int criX;
    private int criY;
    private int criHoriOffset;
    private int criVertOffset;
    private int criRadius;
    private int deteMaxLine;
    private int deteMaxCol;
    private int deteMaxNumber;
    private int deteHoriStep;
    private int deteVertStep;
    private int deteX;
    private int deteY;
    private int deteHoriOffset;
    private int deteVertOffset;
    private int deteRadius;
    private String special1Remark;
    private int special1Index;
    private int special1Pos;
    private int special1Base;
    private int special1Max;
    private int shadowValue;
    private String status;
    private String id;
    private String sdate;

    /**
     * Kept as JSON text such as "[3,7,11]". Because the field is a String, the card JSON has to
     * carry it as a string holding the array text, and getShadowIndex decodes it.
     */
    private String shadowIndex;

    public int getBlankReturn() {
        return blankReturn;
    }

    public void setBlankReturn(int blankReturn) {
        this.blankReturn = blankReturn;
    }

    /**
     * Declared after its accessors but filled by Gson like the other fields. It is 0 when the key
     * is absent.
     */
    private int blankReturn;

    /**
     * Parses shadowIndex again on each call: "[3,7,11]" gives {3, 7, 11} and "[]" gives an empty
     * array. Text that is not a JSON array makes getAsJsonArray throw, and a non-numeric element
     * makes getAsInt throw.
     */
    public int[] getShadowIndex() {
        JsonParser parser = new JsonParser();  //创建JSON解析器
        JsonElement element = parser.parse(shadowIndex);  //创建JsonElement
        JsonArray jsonArray =  element.getAsJsonArray();
        int[] indexes = new int[jsonArray.size()];
        for (int i=0; i < jsonArray.size(); i++) {
            indexes[i] = jsonArray.get(i).getAsInt();
        }

        return indexes;
    }

    public void setShadowIndex(String shadowIndex) {
        this.shadowIndex = shadowIndex;
    }

    public int getCriMaxLine() {
        return criMaxLine;
    }

    public void setCriMaxLine(int criMaxLine) {
        this.criMaxLine = criMaxLine;
    }

    public int getCriMaxCol() {
        return criMaxCol;
    }

    public void setCriMaxCol(int criMaxCol) {
        this.criMaxCol = criMaxCol;
    }

    public int getCriMaxNumber() {
        return criMaxNumber;
    }

    public void setCriMaxNumber(int criMaxNumber) {
        this.criMaxNumber = criMaxNumber;
    }

    public int getCriHoriStep() {
        return criHoriStep;
    }

    public void setCriHoriStep(int criHoriStep) {
        this.criHoriStep = criHoriStep;
    }

    public int getCriVertStep() {
        return criVertStep;
    }

    public void setCriVertStep(int criVertStep) {
        this.criVertStep = criVertStep;
    }

    public int getCriX() {
        return criX;
    }

    public void setCriX(int criX) {
        this.criX = criX;
    }

    public int getCriY() {
        return criY;
    }

    public void setCriY(int criY) {
        this.criY = criY;
    }

    public int getCriHoriOffset() {
        return criHoriOffset;
    }

    public void setCriHoriOffset(int criHoriOffset) {
        this.criHoriOffset = criHoriOffset;
    }

    public int getCriVertOffset() {
        return criVertOffset;
    }

    public void setCriVertOffset(int criVertOffset) {
        this.criVertOffset = criVertOffset;
    }

    public int getCriRadius() {
        return criRadius;
    }

    public void setCriRadius(int criRadius) {
        this.criRadius = criRadius;
    }

    public int getDeteMaxLine() {
        return deteMaxLine;
    }

    public void setDeteMaxLine(int deteMaxLine) {
        this.deteMaxLine = deteMaxLine;
    }

    public int getDeteMaxCol() {
        return deteMaxCol;
    }

    public void setDeteMaxCol(int deteMaxCol) {
        this.deteMaxCol = deteMaxCol;
    }

    public int getDeteMaxNumber() {
        return deteMaxNumber;
    }

    public void setDeteMaxNumber(int deteMaxNumber) {
        this.deteMaxNumber = deteMaxNumber;
    }

    public int getDeteHoriStep() {
        return deteHoriStep;
    }

    public void setDeteHoriStep(int deteHoriStep) {
        this.deteHoriStep = deteHoriStep;
    }

    public int getDeteVertStep() {
        return deteVertStep;
    }

    public void setDeteVertStep(int deteVertStep) {
        this.deteVertStep = deteVertStep;
    }

    public int getDeteX() {
        return deteX;
    }

    public void setDeteX(int deteX) {
        this.deteX = deteX;
    }

    public int getDeteY() {
        return deteY;
    }

    public void setDeteY(int deteY) {
        this.deteY = deteY;
    }

    public int getDeteHoriOffset() {
        return deteHoriOffset;
    }

    public void setDeteHoriOffset(int deteHoriOffset) {
        this.deteHoriOffset = deteHoriOffset;
    }

    public int getDeteVertOffset() {
        return deteVertOffset;
    }

    public void setDeteVertOffset(int deteVertOffset) {
        this.deteVertOffset = deteVertOffset;
    }

    public int getDeteRadius() {
        return deteRadius;
    }

    public void setDeteRadius(int deteRadius) {
        this.deteRadius = deteRadius;
    }

    public String getSpecial1Remark() {
        return special1Remark;
    }

    public void setSpecial1Remark(String special1Remark) {
        this.special1Remark = special1Remark;
    }

    public int getSpecial1Index() {
        return special1Index;
    }

    public void setSpecial1Index(int special1Index) {
        this.special1Index = special1Index;
    }

    public int getSpecial1Pos() {
        return special1Pos;
    }

    public void setSpecial1Pos(int special1Pos) {
        this.special1Pos = special1Pos;
    }

    public int getSpecial1Base() {
        return special1Base;
    }

    public void setSpecial1Base(int special1Base) {
        this.special1Base = special1Base;
    }

    public int getSpecial1Max() {
        return special1Max;
    }

    public void setSpecial1Max(int special1Max) {
        this.special1Max = special1Max;
    }

    public int getShadowValue() {
        return shadowValue;
    }

    public void setShadowValue(int shadowValue) {
        this.shadowValue = shadowValue;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * Returns one CardData per object in the top-level JSON array, in input order, minus those
     * without a typeCode. Text that parses to something other than an array gives an empty list.
     * Malformed text makes parse throw, and an array element that is not an object makes
     * getAsJsonObject throw.
     */
    public static List<CardData> jsonToCardList(String json) {
        List<CardData> cardList = new ArrayList<>();
        JsonParser parser = new JsonParser();  //创建JSON解析器
        JsonElement element = parser.parse(json);  //创建JsonElement
        JsonArray jsonArray = null;
        if (element.isJsonArray()) {
            jsonArray =  element.getAsJsonArray();
        }
        if (jsonArray != null) {
            for (int i=0; i< jsonArray.size(); i++) {
                JsonObject cardJson = jsonArray.get(i).getAsJsonObject();  //遍历Json
                // Gson skips keys that have no matching field.
                CardData card = new Gson().fromJson(cardJson, CardData.class);
                cardList.add(card);
            }
        }
        // Removing an entry shifts later entries left, so i is stepped back to recheck the same
        // slot. For [A, B, C] where A and B lack a typeCode: A is removed at i=0, i returns to 0,
        // B (now at 0) is removed, and C at 0 is kept.
        for (int i=0; i<cardList.size(); i++) {
            // null covers both a missing typeCode key and an explicit JSON null.
            if (cardList.get(i).getTypeCode() == null) {
                cardList.remove(i);
                i--;
            }
        }
    return cardList;
    }
}
