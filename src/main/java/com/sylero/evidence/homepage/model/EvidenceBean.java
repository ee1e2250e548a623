/*
 * Holds one evidence record as a plain mutable bean. Each column is a private field with
 * accessors, and no method checks or converts values. status and checkvisiable carry list state
 * only, so every new bean starts with false and View.GONE. userId, size and lastHash have setters
 * but no getters here, so they can be set on a bean but not read back through it.
 */
package com.sylero.evidence.homepage.model;

import android.view.View;

import com.sylero.evidence.base.BaseBean;

/**
 * One evidence record of any of the six evidence tables (filled by OtherUtils.getEvidenceBean;
 * a column a table lacks keeps its default), plus the list row's check state.
 */
public class EvidenceBean extends BaseBean {
    /**
     * 0 until set, as for every int field here.
     */
    private int id;
    private int userId;
    private int organization;
    private String evidenceId;
    /**
     * latitude and longitude are plain doubles, so a record without a position reads as 0, 0
     * rather than as missing.
     */
    private double latitude;
    private double longitude;
    private String url;
    private String deviceType;
    private String deviceVersion;
    // epoch milliseconds
    private long time;
    private int netType;
    private String ecHash;
    // "width x height"
    private String frame;
    // seconds
    private int duration;
    private String path;
    // thumbnail
    private String pathImage;
    private long size;
    private String lastHash;
    private String mark;
    private String tag;
    /**
     * isSelected, isAddCart and isUploaded are kept as ints; a bean that never set them reads 0
     * for each.
     */
    private int isSelected;
    private int isAddCart;
    private int isUploaded;
    private String phoneNo;
    private int callType;
    // start of the call, epoch seconds
    private long startTime;

    // row checked in the list's selection mode
    private boolean status;
    // visibility of the row's check box: hidden until selection mode shows it
    private int checkvisiable = View.GONE;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getOrganization() {
        return organization;
    }

    public void setOrganization(int organization) {
        this.organization = organization;
    }

    public String getEvidenceId() {
        return evidenceId;
    }

    public void setEvidenceId(String evidenceId) {
        this.evidenceId = evidenceId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getEcHash() {
        return ecHash;
    }

    public void setEcHash(String ecHash) {
        this.ecHash = ecHash;
    }

    /**
     * Returned as the stored text; width and height are not parsed here.
     */
    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    /**
     * Whole seconds; for example 125 means 2 minutes 5 seconds.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathImage() {
        return pathImage;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLastHash(String lastHash) {
        this.lastHash = lastHash;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public int getIsAddCart() {
        return isAddCart;
    }

    public void setIsAddCart(int isAddCart) {
        this.isAddCart = isAddCart;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Independent of isSelected: changing one does not change the other.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Holds a View visibility constant, View.GONE unless set otherwise.
     */
    public int getCheckvisiable() {
        return checkvisiable;
    }

    /**
     * Any int is stored as given; no check limits it to View's constants.
     */
    public void setCheckvisiable(int checkvisiable) {
        this.checkvisiable = checkvisiable;
    }
}
