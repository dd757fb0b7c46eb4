/*
 * Bundles the outcome of one analysis, with plain accessors and no checks: an int result, a light
 * value, two colour arrays, a name, error text and a product batch.
 */
package com.elvimex.icheck.entity;

public class AnalysisResult {

    int Result;
    int[] criterionColors;
    int[] detectedColors;
    int LightValue;
    String bitname;
    String errinfo;
    /**
     * Unlike the other strings, which start null, productBatch starts empty.
     */
    String productBatch = "";

    public String getErrinfo() {
        return errinfo;
    }

    public void setErrinfo(String errinfo) {
        this.errinfo = errinfo;
    }

    public String getBitname() {
        return bitname;
    }

    public void setBitname(String bitname) {
        this.bitname = bitname;
    }

    public int getLightValue() {
        return LightValue;
    }

    public void setLightValue(int lightValue) {
        LightValue = lightValue;
    }

    public String getProductBatch() {
        return productBatch;
    }

    public void setProductBatch(String productBatch) {
        this.productBatch = productBatch;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

    public int[] getDetectedColors() {
        return detectedColors;
    }

    public void setDetectedColors(int[] detectedColors) {
        this.detectedColors = detectedColors;
    }

    public int[] getCriterionColors() {
        return criterionColors;
    }

    public void setCriterionColors(int[] criterionColors) {
        this.criterionColors = criterionColors;
    }

    public AnalysisResult() {
        // Both arrays are allocated up front with every entry 0: 60 criterion entries and 12
        // detected entries. Callers can write by index at once, and the setters replace the arrays
        // wholesale with arrays of any length.
        this.criterionColors = new int[60];
        this.detectedColors = new int[12];
    }
}
