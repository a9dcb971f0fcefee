/*
 * Serializable bean that carries phone, password and vcode as Strings with plain getters and
 * setters, and checks none of them.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class UserEntity implements Serializable {
    public UserEntity() {
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }


    String phone;
    String password;
    String vcode;
}
