/*
 * Serializable holder for a shipping form: order id, receiver contact and address, sender address,
 * and courier choices. expressList starts as an empty ArrayList and Express is itself
 * Serializable, so the whole object serializes with its list.
 */
package com.nordetro.client.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发货信息：收货人、发货人地址和可选的物流公司
 */
public class ShippingoneBean implements Serializable {
    public String orderId;
    //收货人
    public String reciverName;
    public String reciverMobPhone;
    public String reciverTelPhone;
    public String reciverArea;
    public String reciverStreet;
    //发货地址
    public String senderAddressId;
    public String senderName;
    public String senderMobPhone;
    public String senderAddress;
    //物流公司
    public List<Express> expressList = new ArrayList<Express>();

    public static class Express implements Serializable {
        public int expressId;
        public String expressName;
    }
}
