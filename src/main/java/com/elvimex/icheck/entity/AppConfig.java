/*
 * Two booleans saved to prefs as Gson JSON. Both default to false, and renaming a field makes
 * previously saved values read back as false.
 */
package com.elvimex.icheck.entity;

/**
 * The two local switches of AppConfigActivity, kept as Gson JSON in prefs.
 */
public class AppConfig {
    private boolean c1;
    private boolean c2;

    public boolean isC1() {
        return c1;
    }

    public void setC1(boolean c1) {
        this.c1 = c1;
    }

    public boolean isC2() {
        return c2;
    }

    public void setC2(boolean c2) {
        this.c2 = c2;
    }
}
