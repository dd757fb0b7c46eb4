/*
 * One node of the region tree: a district name and its sub-district names as plain strings, the
 * leaf level that WeizhiActivity lists last.
 */
package com.elvimex.icheck.entity;

import java.util.List;

public class Dist {
    private String distName;
    private List<String> subdNames;

    public String getDistName() {
        return distName;
    }

    public void setDistName(String distName) {
        this.distName = distName;
    }

    public List<String> getSubdNames() {
        return subdNames;
    }

    public void setSubdNames(List<String> subdNames) {
        this.subdNames = subdNames;
    }
}
