package com.sylero.evidence.database;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal model of a row of table Evidence_Audio (an audio recording evidence);
 * the fields are the table's columns.
 */
public class Evidence_Audio extends LitePalSupport {
    private int id;
    private int userId;
    private int organization;
    private String evidenceId;
    private double latitude;
    private double longitude;
    private String deviceType;
    private String deviceVersion;
    private long time;
    private int netType;
    private String ecHash;
    private int duration;
    private String path;
    private long size;
    private String lastHash;
    private String mark;
    private String tag;
    private int isSelected;
    private int isUploaded;
    private int isAddCart;

    public int getId() {
        return id;
    }
}
