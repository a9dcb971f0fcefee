/*
 * Serializable bean for one delivery address; each field is read and written through its own
 * getter and setter, and nothing is checked or derived.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

/**
 * Being Serializable, an instance can be passed between screens as an Intent extra; the fields are
 * package-private, so classes in this package can also reach them directly.
 */
public class AddressEntity implements Serializable {
    public AddressEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiver_phone() {
        return receiver_phone;
    }

    public void setReceiver_phone(String receiver_phone) {
        this.receiver_phone = receiver_phone;
    }

    public String getFull_address() {
        return full_address;
    }

    public void setFull_address(String full_address) {
        this.full_address = full_address;
    }


    String id;
    String province;
    String city;
    String district;
    String detail_address;
    String uid;
    /**
     * is_default is a String, not a boolean, so callers test its text rather than treating it as a
     * flag.
     */
    String is_default;
    String receiver;
    String receiver_phone;
    /**
     * full_address is stored apart from province, city, district and detail_address; setting the
     * parts does not change it, and setting it does not change the parts.
     */
    String full_address;
}
