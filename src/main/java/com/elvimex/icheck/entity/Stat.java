/*
 * Middle level of the hand-built region tree: a city name and its district list, both null until
 * their setters run.
 */
package com.elvimex.icheck.entity;

import java.util.List;

/**
 * City level of the region tree built by WeizhiActivity.loadCityInfo.
 */
public class Stat {
    private String statName;
    private List<Dist> distlist;

    public String getStatName() {
        return statName;
    }

    public void setStatName(String statName) {
        this.statName = statName;
    }

    public List<Dist> getDistlist() {
        return distlist;
    }

    public void setDistlist(List<Dist> distlist) {
        this.distlist = distlist;
    }
}
