/*
 * Receives WeChat callbacks entirely through the inherited Umeng WXCallbackActivity behavior.
 */
package com.nordetro.client.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
