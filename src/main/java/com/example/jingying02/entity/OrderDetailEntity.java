/*
 * Serializable bean with the details of one order: ordersid and trade_no, the item's title, pic,
 * num, money and fare, the create_time and status_str text, and the receiver, receiverphone,
 * address and phone.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class OrderDetailEntity implements Serializable {
    public OrderDetailEntity() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getOrdersid() {
        return ordersid;
    }

    public void setOrdersid(String ordersid) {
        this.ordersid = ordersid;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStatus_str() {
        return status_str;
    }

    public void setStatus_str(String status_str) {
        this.status_str = status_str;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverphone() {
        return receiverphone;
    }

    public void setReceiverphone(String receiverphone) {
        this.receiverphone = receiverphone;
    }


    String title;
    String num;
    String money;
    /**
     * money and fare are kept as Strings and no total is derived here, so any sum needs both
     * parsed first.
     */
    String fare;
    String pic;
    String ordersid;
    String trade_no;
    /**
     * phone and receiverphone are separate fields, and setting one never fills the other.
     */
    String phone;
    String create_time;
    /**
     * status_str and create_time are held as text, so any ordering or status check works on the
     * strings as given.
     */
    String status_str;
    String address;
    String receiver;
    String receiverphone;
}
