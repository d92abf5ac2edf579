/*
 * Wholesale goods-list response extending BaseBean. Its body holds goodsList, where each GoodsInfo
 * carries id, name, picture, minimum buy count and price, stock and sales volume as Strings, plus
 * a list of spec key/value pairs. Fields are public and read directly.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 *批发列表返回数据
 */
public class PtrGoodsList extends BaseBean{
    
    public Body body;
    
    /**
     * Body, GoodsInfo and Attr are non-static inner classes, so each instance needs an enclosing
     * one; for example, a GoodsInfo is created as body.new GoodsInfo().
     */
    public class Body{
       public List<GoodsInfo> goodsList;
       
       public class GoodsInfo{
           
           public class Attr{
               public String specKey;
               
               public String specValue;
           }

           //商品id
           public String goodsId;
           
           //商品名称
           public String goodsName;
           
           //是否选中
           public boolean rb_state;
           
           //商品图片
           public String goodsPicUrl;
           
           //最小批发量
           public String minBuyCount;
           
           //最小批发价
           public String minBuyPrice;
           
           /**
            * Null until assigned; each Attr pairs one specKey with one specValue.
            */
           public List<Attr> goodsSpecList;
           
           public String typeName;
           //商品库存量
           public String goodsStorage;
           
          
          // 是否是上架状态
          public  int goodsState;
          
          public String shopName;
          //广告语
           public String goodsJingle;
           //销量
           public String salesVolume;
           
           public String lastUpdateTime;
           
           /**
            * rb_state and state are two independent booleans, and nothing here keeps them in step.
            */
           public boolean state;
       }
    }
    
}
