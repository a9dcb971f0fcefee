/*
 * Holds the payment details for an order as four strings, filled either through the four-argument
 * constructor or through setters. It is Serializable, so it can be written whole with Java
 * serialization.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class PayEntity implements Serializable {
    public PayEntity() {
    }

    public PayEntity(String cur_money, String order_id, String ordersid, String url) {
        this.cur_money = cur_money;
        this.order_id = order_id;
        this.ordersid = ordersid;
        this.url = url;
    }

    public String getCur_money() {
        return cur_money;
    }

    public void setCur_money(String cur_money) {
        this.cur_money = cur_money;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrdersid() {
        return ordersid;
    }

    public void setOrdersid(String ordersid) {
        this.ordersid = ordersid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    String cur_money;
    String order_id;
    /**
     * A separate field from order_id; the constructor takes order_id before ordersid, both as
     * Strings, so swapping them still compiles.
     */
    String ordersid;
    String url;


}
