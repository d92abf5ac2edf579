/*
 * Wraps a UMSocialService so an Activity can share text and an image through several social
 * platforms. One of the share methods must run first. It drops two platforms, stores the text and
 * image, registers one handler per target platform, and, if a view was given, makes this object
 * that view's click listener. A click on that view, or a call to clickToShare, then opens the
 * panel with what the last share call stored.
 */
package com.nordetro.client.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nordetro.client.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * 调用分享，分享的文字和图片
 */

public class ShareToOther implements View.OnClickListener {
    /**
     * Each share call writes its content and handlers into this service, and both open calls show
     * its panel.
     */
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");

    private Activity mContext;
    private View view;
    /**
     * Used only by the no-argument share, and null unless the four-argument constructor is used.
     */
    private String sharePicPath, shareString;
    /**
     * Set only by the three-argument constructor; the no-argument share applies it after
     * sharePicPath, so a bitmap replaces the path image when both are given.
     */
    private Bitmap bitmap;

    public ShareToOther(Activity context) {
        this.mContext = context;
    }

    public ShareToOther(Activity context, View view) {
        this.mContext = context;
        this.view = view;
    }

    public ShareToOther(Activity context,View view,Bitmap bitmap){
        this.mContext = context;
        this.view = view;
        this.bitmap = bitmap;
    }

    public ShareToOther(Activity context, View view, String shareImgUrl, String shareContent) {
        this.mContext = context;
        this.view = view;
        this.sharePicPath = shareImgUrl;
        this.shareString = shareContent;
    }

    /*
     * 默认分享实现 url,url地址 content，内容加url地址 picPath，图片地址
     */
    public void share(String targetUrl, String content, String picPath) {
        mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
                SHARE_MEDIA.DOUBAN);

        // TextUtils.isEmpty is true for both null and "", and either one falls back to the
        // launcher icon, so this method always attaches an image.
        if (TextUtils.isEmpty(picPath)) {
            UMImage localImage = new UMImage(mContext, R.mipmap.ic_launcher);
            mController.setShareMedia(localImage);
        } else {
            // 添加图片至分享内容
            UMImage localImage = new UMImage(mContext, picPath);
            mController.setShareMedia(localImage);
        }

        // 添加文字至分享内容
        mController.setShareContent(content + targetUrl);

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(mContext,
                "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // The shared text set above is content followed directly by targetUrl with no separator,
        // e.g. "see" and "u" give "seeu". Each handler below also gets targetUrl as its link.
        wxHandler.setTargetUrl(targetUrl);
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mContext,
                "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // setToCircle(true) sets this second UMWXHandler apart from the one above. Its title is
        // the content without the url.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.setTitle(content);
        wxCircleHandler.setTargetUrl(targetUrl);
        wxCircleHandler.addToSocialSDK();

        // add Short Message
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();

        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mContext,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // 设置点击分享内容的跳转链接
        qZoneSsoHandler.setTargetUrl(targetUrl);
        qZoneSsoHandler.addToSocialSDK();

        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mContext,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.setTargetUrl(targetUrl);
        qqSsoHandler.addToSocialSDK();

        // Without a view nothing is bound, and the panel can only be opened through clickToShare.
        if (this.view != null) {
            this.view.setOnClickListener(this);
        }
    }

    public void share() {
        mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
                SHARE_MEDIA.DOUBAN);

        if (!TextUtils.isEmpty(shareString)) {
            // 添加文字至分享内容
            mController.setShareContent(shareString);
        }

        // Text and picture are each set only when non-empty, so an empty field does not overwrite
        // what the service already holds.
        if (!TextUtils.isEmpty(sharePicPath)) {
            // 添加图片至分享内容
            UMImage localImage = new UMImage(mContext, sharePicPath);
            mController.setShareMedia(localImage);
        }

        if (null != bitmap){
            UMImage localImage = new UMImage(mContext,bitmap);
            mController.setShareMedia(localImage);
        }

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(mContext,
                "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mContext,
                "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // add Short Message
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();

        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mContext,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mContext,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.setTargetUrl(shareString);
        qqSsoHandler.addToSocialSDK();

        if (this.view != null) {
            this.view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Behaves the same as clickToShare, so the bound view and a direct call open the same
        // panel.
        mController.openShare(mContext, false);
    }

    // 点击分享
    public void clickToShare() {
        mController.openShare(mContext, false);
    }
}
