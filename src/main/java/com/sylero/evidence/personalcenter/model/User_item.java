package com.sylero.evidence.personalcenter.model;

/**
 * One account row: avatar file path (may be null), display name and the visibility
 * (View.VISIBLE or View.GONE) of the "current account" mark, all fixed at construction.
 */
public class User_item {
    private String headImg;
    private String name;
    private int selected;

    public User_item(String headImg, String name, int selected) {
        this.headImg = headImg;
        this.name = name;
        this.selected = selected;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getName() {
        return name;
    }

    public int getSelected() {
        return selected;
    }
}
