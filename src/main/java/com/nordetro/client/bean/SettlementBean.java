/*
 * Models a settlement response. An envelope with command, sequence, check-digit, status and
 * success fields wraps a body holding the overall item count and price, plus one OrderListEntity
 * per store. Each store entry carries its goods, freight, the chosen shipping name and type, and a
 * list of shipping options. All fields are private with plain accessors; no totals are computed
 * and lists stay null until their setters run, so readers go getBody(), getOrderList(), then each
 * entry's getGoodsList() or getShippingArray(), checking for null at each step.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 结算
 */
public class SettlementBean {

    /**
     * The same envelope shape as OrderDetails but without a msg field; these strings are only
     * stored and returned.
     */
    private String command;
    private String sequenceID;
    private String checkDigit;
    /**
     * Null until setBody runs, so getBody().getOrderList() on a fresh instance throws a
     * NullPointerException.
     */
    private BodyEntity body;

    private String status;
    /**
     * Defaults to false, and it is set independently of status, so the two can disagree.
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


    /**
     * Bean-style boolean getter using the is-prefix, so property-based tools see a property named
     * successful.
     */
    public boolean isSuccessful() {
        return successful;
    }

    /**
     * The totals are stored as given and not derived from orderList. For example, two stores with
     * storeGoodsNum 2 and 3 are not summed into 5 here; goodsNumTotal holds whatever
     * setGoodsNumTotal received.
     */
    public static class BodyEntity {
        private int goodsNumTotal;
        /**
         * priceTotal is text, so it stays exactly as set, for example "30.00", and needs
         * conversion before any arithmetic.
         */
        private String priceTotal;

        /**
         * One entry per store; null until setOrderList runs, and the setter keeps the caller's
         * list reference rather than a copy.
         */
        private List<OrderListEntity> orderList;

        public void setGoodsNumTotal(int goodsNumTotal) {
            this.goodsNumTotal = goodsNumTotal;
        }

        public void setPriceTotal(String priceTotal) {
            this.priceTotal = priceTotal;
        }

        public void setOrderList(List<OrderListEntity> orderList) {
            this.orderList = orderList;
        }

        public int getGoodsNumTotal() {
            return goodsNumTotal;
        }

        public String getPriceTotal() {
            return priceTotal;
        }

        public List<OrderListEntity> getOrderList() {
            return orderList;
        }

        /**
         * Static nested, so it can be built without an outer BodyEntity; it groups one store's
         * goods, prices, freight and shipping choice.
         */
        public static class OrderListEntity {
            private int storeId;
            private int storeGoodsNum;
            private String storeName;
            private String storeGoodsPrice;
            /**
             * storeGoodsPrice and freight are Strings, so a store's payable sum, such as "20.00"
             * plus "5.00", needs numeric conversion by the reader.
             */
            private String freight;
            private String selectShippingName;
            /**
             * The selected shipping type is a String, while ShippingArrayEntity.shippingType is an
             * int. Matching the choice to an option therefore needs a conversion, because the
             * String "1" is not equal to the int 1.
             */
            private String selectShippingType;

            private List<GoodsListEntity> goodsList;

            /**
             * The available shipping options for this store; null until setShippingArray runs.
             */
            private List<ShippingArrayEntity> shippingArray;
            /**
             * Stores the caller's list reference, so later edits to that list show up through
             * getShippingArray.
             */
            public void setShippingArray(List<ShippingArrayEntity> shippingArray) {
                this.shippingArray = shippingArray;
            }


            public void setStoreId(int storeId) {
                this.storeId = storeId;
            }

            public void setStoreGoodsNum(int storeGoodsNum) {
                this.storeGoodsNum = storeGoodsNum;
            }

            public void setStoreName(String storeName) {
                this.storeName = storeName;
            }

            public void setStoreGoodsPrice(String storeGoodsPrice) {
                this.storeGoodsPrice = storeGoodsPrice;
            }

            public void setFreight(String freight) {
                this.freight = freight;
            }

            public void setGoodsList(List<GoodsListEntity> goodsList) {
                this.goodsList = goodsList;
            }

            public void setSelectShippingName(String selectShippingName) {
                this.selectShippingName = selectShippingName;
            }

            public void setSelectShippingType(String selectShippingType) {
                this.selectShippingType = selectShippingType;
            }

            public List<ShippingArrayEntity> getShippingArray() {
                return shippingArray;
            }

            public int getStoreId() {
                return storeId;
            }

            public int getStoreGoodsNum() {
                return storeGoodsNum;
            }

            public String getStoreName() {
                return storeName;
            }

            public String getStoreGoodsPrice() {
                return storeGoodsPrice;
            }

            public String getFreight() {
                return freight;
            }

            public List<GoodsListEntity> getGoodsList() {
                return goodsList;
            }


            public String getSelectShippingName() {
                return selectShippingName;
            }

            public String getSelectShippingType() {
                return selectShippingType;
            }

            /**
             * This class is distinct from OrderDetails' GoodsListEntity despite the same simple
             * name: it uses goodsImage instead of goodsPicUrl and an int goodsNum, so the two are
             * not interchangeable.
             */
            public static class GoodsListEntity {
                private int goodsId;
                private String goodsImage;
                private String goodsName;
                private int goodsNum;
                private String goodsPrice;

                public void setGoodsId(int goodsId) {
                    this.goodsId = goodsId;
                }

                public void setGoodsPrice(String goodsPrice) {
                    this.goodsPrice = goodsPrice;
                }

                public void setGoodsNum(int goodsNum) {
                    this.goodsNum = goodsNum;
                }

                public void setGoodsImage(String goodsImage) {
                    this.goodsImage = goodsImage;
                }

                public void setGoodsName(String goodsName) {
                    this.goodsName = goodsName;
                }


                public int getGoodsId() {
                    return goodsId;
                }

                public String getGoodsPrice() {
                    return goodsPrice;
                }

                public int getGoodsNum() {
                    return goodsNum;
                }

                public String getGoodsImage() {
                    return goodsImage;
                }

                public String getGoodsName() {
                    return goodsName;
                }
            }

            /**
             * One selectable shipping option, pairing a display name with an int type code.
             */
            public static class ShippingArrayEntity {
                private String shippingName;
                private int shippingType;

                public void setShippingType(int shippingType) {
                    this.shippingType = shippingType;
                }

                public void setShippingName(String shippingName) {
                    this.shippingName = shippingName;
                }

                public int getShippingType() {
                    return shippingType;
                }

                public String getShippingName() {
                    return shippingName;
                }
            }
        }
    }
}
