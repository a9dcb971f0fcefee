/*
 * Serializable bean that pairs an ordersid and a saleid with the title, pic, num and price of one
 * item, all held as Strings.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class EvaluateEntity implements Serializable {
    public EvaluateEntity() {
    }

    public String getOrdersid() {
        return ordersid;
    }

    public void setOrdersid(String ordersid) {
        this.ordersid = ordersid;
    }

    public String getSaleid() {
        return saleid;
    }

    public void setSaleid(String saleid) {
        this.saleid = saleid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    String ordersid;
    String saleid;
    String title;
    String pic;
    /**
     * num and price are Strings, so any arithmetic on them needs parsing first; nothing here
     * relates them to each other.
     */
    String num;
    String price;
}
