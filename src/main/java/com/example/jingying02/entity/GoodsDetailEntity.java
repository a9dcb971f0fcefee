/*
 * Serializable bean with a goods item's goodsid, title, price and oldprice, all Strings with plain
 * accessors; unlike GoodsEntity it has no picture, sell or shop fields.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class GoodsDetailEntity implements Serializable {
    public GoodsDetailEntity() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOldprice() {
        return oldprice;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }


    String title;
    /**
     * oldprice and price are independent values, and nothing here checks one against the other.
     */
    String oldprice;
    String price;
    String goodsid;
}
