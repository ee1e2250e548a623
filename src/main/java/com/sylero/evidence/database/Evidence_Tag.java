package com.sylero.evidence.database;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal model of a row of table Evidence_Tag (an evidence tag);
 * the fields are the table's columns.
 */
public class Evidence_Tag extends LitePalSupport {
    private int id;
    private int userId;
    private String name;

    public int getId() {
        return id;
    }
}
