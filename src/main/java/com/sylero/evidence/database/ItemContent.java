/*
 * Holds one list entry's display name and image resource id, both set in the constructor and only
 * read afterwards.
 */
package com.sylero.evidence.database;

public class ItemContent {
    private int imgId;
    private String list_num;
    private String list_name;

    public ItemContent(String name,int imgId){
        this.imgId=imgId;
        this.list_name=name;
    }

    public int getImgId() {
        return imgId;
    }


    public String getListName(){
        return list_name;
    }
}
