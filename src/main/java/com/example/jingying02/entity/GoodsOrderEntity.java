/*
 * Serializable bean for one goods line of an order. It pairs goodsid, saleid, cateid and catename
 * with the title, pic, price, num, money and fare of that line.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class GoodsOrderEntity implements Serializable {
    public GoodsOrderEntity() {
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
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

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public String getCatename() {
        return catename;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }

    public String getSaleid() {
        return saleid;
    }

    public void setSaleid(String saleid) {
        this.saleid = saleid;
    }


    String goodsid;
    String title;
    String pic;
    String cateid;
    String price;
    String num;
    /**
     * money and fare are Strings stored as given. No total is computed from price and num here, so
     * callers must parse these values before doing any sums.
     */
    String money;
    String fare;
    String catename;
    String saleid;
}
