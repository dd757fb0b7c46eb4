/*
 * Top node of the region tree: a name and its Stat children. WeizhiActivity.loadCityInfo builds
 * the children in JSON order so that list positions match on-screen rows.
 */
package com.elvimex.icheck.entity;

import java.util.List;

public class Prov {
    private String provName;
    private List<Stat> statlist;

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public List<Stat> getStatlist() {
        return statlist;
    }

    public void setStatlist(List<Stat> statlist) {
        this.statlist = statlist;
    }
}
