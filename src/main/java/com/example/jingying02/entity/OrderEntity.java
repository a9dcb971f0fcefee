/*
 * Describes one order as text fields plus a list of per-shop goods entries. It is Serializable, so
 * the order and its nested list can be written with Java serialization. The nine-argument
 * constructor assigns each field directly, while the empty constructor leaves every field null
 * until the setters run.
 */
package com.example.jingying02.entity;

import java.io.Serializable;
import java.util.List;

public class OrderEntity implements Serializable {
    public OrderEntity() {
    }

    /**
     * Every parameter but the last is a String, so the compiler does not check argument order; the
     * goods list is stored as the same reference the caller passes.
     */
    public OrderEntity(String ordersid, String trade_no, String status, String orders, String status_str, String money, String payby, String evaluation, List<GoodsOrderEntity> goodsOrderEntities) {
        this.ordersid = ordersid;
        this.trade_no = trade_no;
        this.status = status;
        this.orders = orders;
        this.status_str = status_str;
        this.money = money;
        this.payby = payby;
        this.evaluation = evaluation;
        this.goodsOrderEntities = goodsOrderEntities;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrders() {
        return orders;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public String getStatus_str() {
        return status_str;
    }

    public void setStatus_str(String status_str) {
        this.status_str = status_str;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPayby() {
        return payby;
    }

    public void setPayby(String payby) {
        this.payby = payby;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public List<GoodsOrderEntity> getGoodsOrderEntities() {
        return goodsOrderEntities;
    }

    public void setGoodsOrderEntities(List<GoodsOrderEntity> goodsOrderEntities) {
        this.goodsOrderEntities = goodsOrderEntities;
    }

    String ordersid;
    String trade_no; //订单号
    String status; //订单状态     eg：待评价
    String orders;
    /**
     * Kept separate from status; nothing in this class derives one from the other, so both must be
     * set.
     */
    String status_str;
    String money;
    String payby;
    String evaluation;
    /**
     * Null until set, since neither the field nor the empty constructor creates a list; callers
     * that iterate over it must check for null first.
     */
    List<GoodsOrderEntity> goodsOrderEntities; //每个店铺的订单实体，有多个商品


}
