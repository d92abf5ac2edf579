/*
 * Models an order-detail response. The outer object is an envelope with command, sequence,
 * check-digit, status, message and success fields, and its body holds one order's address, store,
 * payment and status data plus a list of line items. All state sits in private fields behind plain
 * getters and setters, so nothing is computed, validated or defaulted beyond Java's own defaults
 * of null, 0 and false. A reader walks getBody(), then getGoodsList(), then each GoodsListEntity,
 * and any step can yield null when the matching setter was never called.
 */
package com.nordetro.client.bean;

import java.util.ArrayList;

/**
 * 订单详情
 */

public class OrderDetails {

    /**
     * These envelope strings are only stored and returned; nothing in this class computes
     * checkDigit or compares it with sequenceID or the body.
     */
    private String command;
    private String sequenceID;
    private String checkDigit;
    /**
     * Stays null until setBody runs, so a chained call such as getBody().getOrderId() on a fresh
     * instance throws a NullPointerException.
     */
    private BodyEntity body;
    /**
     * status and successful are set independently and neither is derived from the other, so an
     * instance can carry a status string that disagrees with the boolean.
     */
    private String status;
    private String msg;
    /**
     * Defaults to false, so an instance whose setSuccessful was never called reports itself as
     * unsuccessful.
     */
    private boolean successful;

    public void setCommand(String command) {
        this.command = command;
    }

    public void setSequenceID(String sequenceID) {
        this.sequenceID = sequenceID;
    }

    public void setCheckDigit(String checkDigit) {
        this.checkDigit = checkDigit;
    }

    public void setBody(BodyEntity body) {
        this.body = body;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getCommand() {
        return command;
    }

    public String getSequenceID() {
        return sequenceID;
    }

    public String getCheckDigit() {
        return checkDigit;
    }

    public BodyEntity getBody() {
        return body;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The is-prefix on this boolean getter follows the JavaBeans convention, which lets
     * property-based tools see a property named successful.
     */
    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Declared static, so a BodyEntity can be created without an enclosing OrderDetails instance
     * and assigned later through setBody.
     */
    public static class BodyEntity {
        /**
         * The delivery address is split into an id and three separate strings; nothing here joins
         * them or checks that they belong together.
         */
        private int addressId;
        private String addressInfo;
        private String addressName;
        private String addressPhone;
        private int orderId;
        private int orderState;
        private String paySn;
        /**
         * Amounts are kept as text, so a value such as "12.50" is returned exactly as set; adding
         * totalPrice and shippingFee means converting both to numbers first.
         */
        private String totalPrice;
        private String shippingFee;
        /**
         * storeId is an int here, while Order keeps storeId as a String, so moving a value between
         * the two needs a conversion.
         */
        private int storeId;
        private String storeName;
        private String storePicUrl;
        private String storeUserId;
        private String storePhone;
        /**
         * useBalance is an int, matching Order's field of the same name.
         */
        private int useBalance;
        /**
         * These if-flags are ints, not booleans, and this class attaches no meaning to any value.
         * Order documents 0 as unpaid and 1 as paid for its ifPayment field.
         */
        private int ifRefundCancel;
        private int ifEvaluation;
        private int ifDeliver;
        private int ifBuyerCancel;
        private int ifReceive;
        private int ifPayment;
        /**
         * orderSn and the two time fields are plain strings; no date parsing or formatting happens
         * here.
         */
        private String orderSn;
        private String payTime;
        private String createTime;
        /**
         * Has no initial value, unlike Order.goodsList, so getGoodsList returns null until
         * setGoodsList runs.
         */
        private ArrayList<GoodsListEntity> goodsList;

        public String getOrderSn() {
            return orderSn;
        }

        public void setOrderSn(String orderSn) {
            this.orderSn = orderSn;
        }

        public String getPayTime() {
            return payTime;
        }

        public void setPayTime(String payTime) {
            this.payTime = payTime;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getIfBuyerCancel() {
            return ifBuyerCancel;
        }

        public void setIfBuyerCancel(int ifBuyerCancel) {
            this.ifBuyerCancel = ifBuyerCancel;
        }

        public int getIfReceive() {
            return ifReceive;
        }

        public void setIfReceive(int ifReceive) {
            this.ifReceive = ifReceive;
        }

        public int getIfPayment() {
            return ifPayment;
        }

        public void setIfPayment(int ifPayment) {
            this.ifPayment = ifPayment;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public void setOrderState(int orderState) {
            this.orderState = orderState;
        }

        public void setPaySn(String paySn) {
            this.paySn = paySn;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }

        public void setShippingFee(String shippingFee) {
            this.shippingFee = shippingFee;
        }

        public void setAddressId(int addressId) {
            this.addressId = addressId;
        }

        public void setAddressName(String addressName) {
            this.addressName = addressName;
        }

        public void setAddressPhone(String addressPhone) {
            this.addressPhone = addressPhone;
        }

        public void setAddressInfo(String addressInfo) {
            this.addressInfo = addressInfo;
        }

        public void setStoreId(int storeId) {
            this.storeId = storeId;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public void setStorePicUrl(String storePicUrl) {
            this.storePicUrl = storePicUrl;
        }

        public void setStoreUserId(String storeUserId) {
            this.storeUserId = storeUserId;
        }

        public void setStorePhone(String storePhone) {
            this.storePhone = storePhone;
        }

        public void setUseBalance(int useBalance) {
            this.useBalance = useBalance;
        }

        public void setIfRefundCancel(int ifRefundCancel) {
            this.ifRefundCancel = ifRefundCancel;
        }

        public void setIfEvaluation(int ifEvaluation) {
            this.ifEvaluation = ifEvaluation;
        }

        public void setIfDeliver(int ifDeliver) {
            this.ifDeliver = ifDeliver;
        }

        /**
         * Stores the reference passed in, so later changes to that list by the caller show up
         * through getGoodsList.
         */
        public void setGoodsList(ArrayList<GoodsListEntity> goodsList) {
            this.goodsList = goodsList;
        }

        public int getOrderId() {
            return orderId;
        }

        public int getOrderState() {
            return orderState;
        }

        public String getPaySn() {
            return paySn;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public String getShippingFee() {
            return shippingFee;
        }

        public int getAddressId() {
            return addressId;
        }

        public String getAddressName() {
            return addressName;
        }

        public String getAddressPhone() {
            return addressPhone;
        }

        public String getAddressInfo() {
            return addressInfo;
        }

        public int getStoreId() {
            return storeId;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getStorePicUrl() {
            return storePicUrl;
        }

        public String getStoreUserId() {
            return storeUserId;
        }

        public String getStorePhone() {
            return storePhone;
        }

        public int getUseBalance() {
            return useBalance;
        }

        public int getIfRefundCancel() {
            return ifRefundCancel;
        }

        public int getIfEvaluation() {
            return ifEvaluation;
        }

        public int getIfDeliver() {
            return ifDeliver;
        }

        /**
         * Returns the internal list itself, so adding or removing items through the result changes
         * this entity.
         */
        public ArrayList<GoodsListEntity> getGoodsList() {
            return goodsList;
        }

        /**
         * One purchased line item of the order, with identity, pricing, picture and per-item
         * complaint and refund fields.
         */
        public static class GoodsListEntity {
            /**
             * goodsNumber is a String while goodsId is an int; both are stored as given.
             */
            private String goodsNumber;
            private int goodsId;
            private String standard;
            /**
             * goodsPrice is text, like the order-level amounts, so any total over items needs
             * numeric conversion by the reader.
             */
            private String goodsPrice;
            private String goodsType;
            private String goodsName;
            private String goodsPicUrl;
            /**
             * complainId, ifComplain and ifGoodsRefundCancel are per-item values. They are
             * separate from the order-level ifRefundCancel in BodyEntity, and nothing here keeps
             * them consistent.
             */
            private int complainId;
            private int ifComplain;
            private int ifGoodsRefundCancel;


            public void setGoodsId(int goodsId) {
                this.goodsId = goodsId;
            }

            public void setStandard(String standard) {
                this.standard = standard;
            }

            public void setGoodsPrice(String goodsPrice) {
                this.goodsPrice = goodsPrice;
            }

            public void setGoodsType(String goodsType) {
                this.goodsType = goodsType;
            }

            public void setGoodsName(String goodsName) {
                this.goodsName = goodsName;
            }

            public void setGoodsPicUrl(String goodsPicUrl) {
                this.goodsPicUrl = goodsPicUrl;
            }

            public void setGoodsNumber(String goodsNumber) {
                this.goodsNumber = goodsNumber;
            }

            public void setComplainId(int complainId) {
                this.complainId = complainId;
            }

            public void setIfComplain(int ifComplain) {
                this.ifComplain = ifComplain;
            }

            public void setIfGoodsRefundCancel(int ifGoodsRefundCancel) {
                this.ifGoodsRefundCancel = ifGoodsRefundCancel;
            }

            public int getGoodsId() {
                return goodsId;
            }

            public String getStandard() {
                return standard;
            }

            public String getGoodsPrice() {
                return goodsPrice;
            }

            public String getGoodsType() {
                return goodsType;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public String getGoodsPicUrl() {
                return goodsPicUrl;
            }

            public String getGoodsNumber() {
                return goodsNumber;
            }

            public int getComplainId() {
                return complainId;
            }

            public int getIfComplain() {
                return ifComplain;
            }

            public int getIfGoodsRefundCancel() {
                return ifGoodsRefundCancel;
            }
        }
    }
}
