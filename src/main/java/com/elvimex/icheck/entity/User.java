/*
 * A mutable bean for one entry in the saved-account list. Every field has a getter and a setter,
 * so an entry can be edited, or marked current, before the list is written back.
 */
package com.elvimex.icheck.entity;

/**
 * One saved account of the account list (UserListStore keeps the list as JSON in prefs).
 * password holds the MD5-16 hash, or "" when the password was not saved.
 */
public class User {
    private String account;
    /**
     * This holds a hash or an empty string, never the plain password, so a login that uses a saved
     * entry must send it as it is, without hashing it again.
     */
    private String password;
    private String nickName;
    /** true for the current (logged-in) account */
    private boolean iscur;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean getIscur() {
        return iscur;
    }

    public void setIscur(boolean iscur) {
        this.iscur = iscur;
    }
}
