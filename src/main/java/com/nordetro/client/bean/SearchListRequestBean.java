package com.nordetro.client.bean;

/**
 *搜索 商品 post 参数
 */

public class SearchListRequestBean {
   
    //搜索关键词
    public String goodsName = "";
    
    //最低价格 #
    public String priceStart = "";
    
    // 最高价格#
    public String priceEnd = "";
    
    //查询 种类ID#
    public String classId = "";
    
    //品牌 #
    public String goodsBrand = "";
    
    //省份
    public String provinceId = "";
    
    //经纬度
    public String longitudeLatitude = "";
    
    //排序 0商品。 1价格。2销量 #
    public int sortBy;
    
    // 0升序 1 降序#
    public int sortType = 0;
    
    //页数 #
    public int number;
    
    //每页条数#
    public int count = 30;
    
    
    
}
