/*
 * Plain value holder for one list row: a name, a number string and an image resource id, fixed in
 * the constructor and read through getters.
 */
package com.sylero.evidence.evidencelist;

public class List_item {
    private String list_name;
    private String list_num;
    private int imageId;

    public List_item(String list_name,String list_num,int imageId){
        this.imageId=imageId;
        this.list_name=list_name;
        this.list_num=list_num;
    }

    public int getImageId() {
        return imageId;
    }

    public String getList_name() {
        return list_name;
    }

    public String getList_num() {
        return list_num;
    }
}
