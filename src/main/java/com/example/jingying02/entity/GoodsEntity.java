/*
 * Serializable bean for one goods item. MyGridViewAdapter reads its pic, title and price to fill a
 * grid cell, and CollectionAdapter builds instances that set only goodsid, title, pic and price.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class GoodsEntity implements Serializable {
    public GoodsEntity() {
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

    public String getSell() {
        return sell;
    }

    public void setSell(String sell) {
        this.sell = sell;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOldprice() {
        return oldprice;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }


    String goodsid;
    String title;
    String pic;
    /**
     * sell, oldprice and shopid stay null on instances built by CollectionAdapter, because it
     * never sets them.
     */
    String sell;
    String price;
    String oldprice;
    String shopid;
}
