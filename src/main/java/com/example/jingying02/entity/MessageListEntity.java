/*
 * Serializable bean for one chat list row. Its fields match, name for name, the columns of the
 * messagelist table that MyHelper creates.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class MessageListEntity implements Serializable {
    public MessageListEntity() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getToid() {
        return toid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public String getFrom_uname() {
        return from_uname;
    }

    public void setFrom_uname(String from_uname) {
        this.from_uname = from_uname;
    }

    public String getTo_uname() {
        return to_uname;
    }

    public void setTo_uname(String to_uname) {
        this.to_uname = to_uname;
    }

    public String getLast_words() {
        return last_words;
    }

    public void setLast_words(String last_words) {
        this.last_words = last_words;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToavatar() {
        return toavatar;
    }

    public void setToavatar(String toavatar) {
        this.toavatar = toavatar;
    }

    public String getUnread_num() {
        return unread_num;
    }

    public void setUnread_num(String unread_num) {
        this.unread_num = unread_num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * _id holds the integer autoincrement key that SQLite assigns, so it stays 0 on an entity
     * built before its row is read back.
     */
    int _id;
    /**
     * id is a separate text column from _id, and this class never links the two.
     */
    String id;
    String fromid;
    String toid;
    String from_uname;
    String to_uname;
    String last_words;
    String last_time;
    String avatar;
    String toavatar;
    /**
     * unread_num is a String because its column is text, so a count must be parsed before it can
     * be incremented or compared.
     */
    String unread_num;
    String type;
}
