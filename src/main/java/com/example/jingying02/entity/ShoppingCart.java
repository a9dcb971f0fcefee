/*
 * Serializable bean for one cart line: the goodsid, saleid, shopid and type strings, the title,
 * pic and price, a count, and the choosed flag.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class ShoppingCart implements Serializable {
    public ShoppingCart() {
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSaleid() {
        return saleid;
    }

    public void setSaleid(String saleid) {
        this.saleid = saleid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }


    String goodsid;
    String title;
    String pic;
    String price;
    /**
     * count is a String, so changing the quantity means parsing it, adjusting it and storing the
     * text back through setCount.
     */
    String count;
    String saleid;
    String type;
    String shopid;
    /**
     * choosed is the only boolean and defaults to false, so a new line starts unselected until
     * setChoosed(true) is called.
     */
    boolean choosed;
}
