/*
 * Holds one row of the User table for LitePal to map. Each private field is a column. id is the
 * row key, and userId, ownId, organization and acl are int account values. ownId, password and
 * lastHash have setters but no getters, so this class can write them but cannot read them back.
 * The other columns can be both read and written here.
 */
package com.sylero.evidence.database;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal model of a row of table User (an account signed in on this device); the fields are
 * the table's columns.
 */
public class User extends LitePalSupport {
    /**
     * LitePal's row key for this table. It is a different column from userId below.
     */
    private int id;
    private int userId;
    private int ownId;
    private String account;
    private String password;
    private String lastHash;
    private String address;
    private String headImg;
    private int organization;
    /**
     * Stored as a plain int. The main screen's start-up check concerns the upload right (ACL) of
     * the signed-in user.
     */
    private int acl;
    private String nickname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setOwnId(int ownId) {
        this.ownId = ownId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLastHash(String lastHash) {
        this.lastHash = lastHash;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getOrganization() {
        return organization;
    }

    public void setOrganization(int organization) {
        this.organization = organization;
    }

    public int getAcl() {
        return acl;
    }

    public void setAcl(int acl) {
        this.acl = acl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
