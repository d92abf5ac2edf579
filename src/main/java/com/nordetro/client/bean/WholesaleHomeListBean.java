/*
 * Home-page ad response extending BaseBean: body holds carousel and ordinary ad lists plus two URL
 * strings, next to a raw json string field.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 *批发首页轮询广告interface类
 */
public class WholesaleHomeListBean extends BaseBean {
   
   /**
    * Body and AdvBean are non-static inner classes, so each needs an enclosing instance.
    */
   public class Body{
       
       public List<AdvBean> carouselList;
	   
	   public List<AdvBean> ordinaryList;
	   
	   public String selectUrl;
	   
	   public String streetUrl;
	   
       public class AdvBean{
            public String appName;
            
            public int madvContentId;
            
            public String madvContentType;
            
            public String madvImageUrl;
       }  
   }
   
    public Body body;
   
   public String json;

  
}
