/*
 * Serializable bean for one limited-sale goods item, with goodsid, title, description, pic, price
 * and oldprice plus perc, sale_status and quantity.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class LimitBuyEntity implements Serializable {
    public LimitBuyEntity() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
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

    public int getPerc() {
        return perc;
    }

    public void setPerc(int perc) {
        this.perc = perc;
    }

    public String getSale_status() {
        return sale_status;
    }

    public void setSale_status(String sale_status) {
        this.sale_status = sale_status;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }


    String goodsid;
    String title;
    String description;
    String pic;
    String price;
    String oldprice;
    /**
     * perc is the only int field, so it is 0 when never set, while every String field is null.
     */
    int perc;
    String sale_status;
    /**
     * quantity and sale_status are kept as Strings; nothing here parses them or checks them
     * against perc.
     */
    String quantity;
}
