/*
 * Carries one collected goods item as plain strings. A no-argument constructor with setters builds
 * it piece by piece, and a ten-argument constructor fills every field at once. Implementing
 * Serializable lets the whole object be written with Java serialization.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class CollectionEntity implements Serializable {
    public CollectionEntity() {
    }

    /**
     * All ten parameters are Strings, so passing two of them in the wrong order still compiles.
     * Keep calls in this order: collection id, title, goods id, picture, quantity, old price,
     * category id, minimum price, rest day, description.
     */
    public CollectionEntity(String collectionId, String title, String goodsid, String pic, String quantity, String oldprice, String cateid, String minprice, String restDay, String catedesc) {
        this.collectionId = collectionId;
        this.title = title;
        this.goodsid = goodsid;
        this.pic = pic;
        this.quantity = quantity;
        this.oldprice = oldprice;
        this.cateid = cateid;
        this.minprice = minprice;
        this.restDay = restDay;
        this.catedesc = catedesc;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getOldprice() {
        return oldprice;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public String getMinprice() {
        return minprice;
    }

    public void setMinprice(String minprice) {
        this.minprice = minprice;
    }

    public String getRestDay() {
        return restDay;
    }

    public void setRestDay(String restDay) {
        this.restDay = restDay;
    }

    public String getCatedesc() {
        return catedesc;
    }

    public void setCatedesc(String catedesc) {
        this.catedesc = catedesc;
    }

    String collectionId;
    String title; //商品名
    String goodsid; //商品id
    String pic;
    /**
     * Quantity and the prices below are stored as text and nothing here parses them, so callers
     * must convert them and handle non-numeric or null values themselves.
     */
    String quantity; //库存
    String oldprice;
    String cateid; //分类id
    String minprice;
    String restDay;
    String catedesc; //商品描述
}
