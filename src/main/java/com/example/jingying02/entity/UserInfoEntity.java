/*
 * Serializable bean for a user's profile: id, nickname, phone, avatar, appSecret, and the wcname
 * and qqname nicknames.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {
    public UserInfoEntity() {
    }

    public String getId() {
        return id;
    }

    /**
     * 服务端返回的id是整数，这里按字符串保存
     */
    public void setId(int id) {
        // For example, setId(42) stores "42" and getId then returns that String; there is no
        // String setter for id.
        this.id = String.valueOf(id);
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getWcname() {
        return wcname;
    }

    public void setWcname(String wcname) {
        this.wcname = wcname;
    }

    public String getQqname() {
        return qqname;
    }

    public void setQqname(String qqname) {
        this.qqname = qqname;
    }


    String id;
    String nickname;
    String phone;
    String avatar;
    /**
     * This field is separate from the value MyApplication.getAppSecret reads from
     * SharedPreferences, and nothing in this class writes it there.
     */
    String appSecret;
    String wcname; //微信昵称
    String qqname; //QQ昵称
}
