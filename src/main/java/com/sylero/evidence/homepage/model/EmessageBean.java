package com.sylero.evidence.homepage.model;

import java.io.Serializable;

/**
 * A message of the message centre (a row of table Evidence_Msg). isSee is 0 until the message is
 * read.
 */
public class EmessageBean implements Serializable {
    private int userId;
    private String msgId;
    private String content;
    private String time;
    private int isSee;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIsSee() {
        return isSee;
    }

    public void setIsSee(int isSee) {
        this.isSee = isSee;
    }
}
