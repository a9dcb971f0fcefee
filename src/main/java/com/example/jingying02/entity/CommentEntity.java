/*
 * Serializable bean for one comment: its cid, time text and content, the commenter's nickname and
 * avatar, and a list of picture strings.
 */
package com.example.jingying02.entity;

import java.io.Serializable;
import java.util.List;

public class CommentEntity implements Serializable {
    public CommentEntity() {
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this entity; it
     * is null until setPics is called.
     */
    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    String cid;
    String timeStr;
    String content;
    List<String> pics;
    String nickname;
    String avatar;
}
