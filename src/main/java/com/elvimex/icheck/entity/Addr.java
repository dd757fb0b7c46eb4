/*
 * Carries one address record: a record id, a default flag, free-text address, contact, phone and
 * four region names. It implements Serializable so that WeizhiActivity can put it in a Bundle as
 * "newaddr" and pass it back through an Intent.
 */
package com.elvimex.icheck.entity;

import java.io.Serializable;

public class Addr implements Serializable {
    String recordId;
    boolean isdefault;
    String addrs;
    String contacts;
    String phone;
    /**
     * WeizhiActivity fills the four region fields in the order prov, stat, dist, subdist, one per
     * tap, whatever their declaration order here.
     */
    String prov;
    String dist;
    String stat;
    String subdist;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public boolean getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(boolean isdefault) {
        this.isdefault = isdefault;
    }

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getSubdist() {
        return subdist;
    }

    public void setSubdist(String subdist) {
        this.subdist = subdist;
    }

    public String getAddrs() {
        return addrs;
    }

    public void setAddrs(String addrs) {
        this.addrs = addrs;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }
}
