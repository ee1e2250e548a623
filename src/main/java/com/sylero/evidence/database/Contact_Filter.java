package com.sylero.evidence.database;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal model of a row of table Contact_Filter: a number that is not recorded during calls.
 */
public class Contact_Filter extends LitePalSupport {
    private int id;
    private String name;
    private String phoneNo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
