/*
 * Root of a hand-built region tree: CityInfo holds Prov entries, and the Stat level beneath holds
 * Dist entries. All lists are null until set.
 */
package com.elvimex.icheck.entity;

import java.util.List;

/**
 * The region tree WeizhiActivity.loadCityInfo builds from the cached BASEDATA_ADDR_VERSION reply.
 */
public class CityInfo {
    private String version;
    private List<Prov> provNamelist;

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Prov> getProvNamelist() {
        return provNamelist;
    }

    public void setProvNamelist(List<Prov> provNamelist) {
        this.provNamelist = provNamelist;
    }
}
