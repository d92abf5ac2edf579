/*
 * Loads and shows the second-level and third-level goods classes under one first-level class. When
 * its view is created it reads a first-level id from its arguments and posts a one-command JSON
 * request; a successful reply is parsed into cateGoryTwo. That object is then shared by setBanner,
 * setClass and the click handlers: an optional banner image, and one titled grid of third-level
 * classes for each second-level class. Tapping a grid cell opens the wholesale search list for
 * that third-level id, and tapping the banner opens a goods or store page chosen by the banner
 * type.
 */
package com.nordetro.client.fragment.wholesale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.activity.StoreActivity;
import com.nordetro.client.activity.wholesale.WholesaleGoodsDetailActivity;
import com.nordetro.client.activity.wholesale.WholesaleGoodsSearchListActivity;
import com.nordetro.client.adapter.Categoryadapter;
import com.nordetro.client.bean.CateGoryTwo;
import com.nordetro.client.fragment.BaseFragment;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.okhttp.Request;

import org.json.JSONException;

public class CategoryConFragment2 extends BaseFragment implements View.OnClickListener{
    Activity activity;
    /**
     * Parsed server reply, null until the first successful response; the grid and banner click
     * handlers read it, which they can only do once it has been set.
     */
    private CateGoryTwo cateGoryTwo;
    /**
     * Kept from onCreateView so setClass can inflate rows later, inside the asynchronous response
     * callback.
     */
    private LayoutInflater inflater;
    private LinearLayout ll_gridView;
    private ImageView iv_banner;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate, which runs before onCreateView, so it is ready when setBanner displays
     * the image.
     */
    private DisplayImageOptions options = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One placeholder image serves for an empty URL, a failed load and a load in progress.
        // RGB_565 uses 2 bytes per pixel instead of 4, IN_SAMPLE_INT downsamples by whole-number
        // factors, and the result is cached in both memory and disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.home_banner_loading_bg)
                .showImageOnFail(R.mipmap.home_banner_loading_bg)
                .showImageOnLoading(R.mipmap.home_banner_loading_bg)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_category_con, null);
        ll_gridView = (LinearLayout) view.findViewById(R.id.ll_gridView);
        iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
        // Bundle.getInt returns 0 when the "classOneId" key is absent, so the request is still
        // sent, with id 0.
        int classOneId = getArguments().getInt("classOneId");
        GetTypeList(classOneId);
        return view;
    }

    /**
     * Posts the command built by encoding and reacts to the reply; the dialog is shown in onBefore
     * and dismissed in onAfter or onError.
     */
    private void GetTypeList(int classOneId) {
        String jsonstr = encoding(classOneId);
        OkHttpClientManager.postSafeAsyn("http://app.wholesale.example:9080/pifa-web/goodsClassController/getGoodsClassTwoList.do", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dialogDismiss();
                Toast.makeText(activity.getApplicationContext(), "获取分类失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                dialogShow(false);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dialogDismiss();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.info(CategoryConFragment2.class, "response=====>>>" + response);
                // An empty response body is ignored, with no toast.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // The reply is a JSON array, and only its first element is examined.
                        JSONArray jsonArray = JSONArray.parseArray(response);
                        if (jsonArray != null && jsonArray.size() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            int status = jsonObject.getInteger("status");
                            // Success means status 0 and a non-empty body; anything else shows the
                            // failure toast.
                            if (status == 0 && !TextUtils.isEmpty(jsonObject.getString("body"))) {
                                // The whole first element, status included, is mapped onto
                                // CateGoryTwo.
                                cateGoryTwo = JSONObject.parseObject(jsonObject.toJSONString(), CateGoryTwo.class);
                                // Banner and rows are built only when at least one second-level
                                // class came back; otherwise a no-data toast is shown.
                                if (cateGoryTwo != null && cateGoryTwo.getBody().getClassTwoList().size() > 0) {
                                    setBanner();
                                    setClass();
                                } else {
                                    Toast.makeText(activity.getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity.getApplicationContext(), "获取分类失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity.getApplicationContext(), "获取分类失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, jsonstr);
    }

    /**
     * For classOneId 5 this returns a one-element array whose object has command
     * "getGoodsClassTwoList", blank sequenceID and checkDigit, and body {"classOneId":5}.
     */
    private String encoding(int classOneId) {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("command", "getGoodsClassTwoList");
            jsonObject.put("sequenceID", "");
            jsonObject.put("checkDigit", "");
            org.json.JSONObject bodyJsonObject = new org.json.JSONObject();
            bodyJsonObject.put("classOneId", classOneId);
            jsonObject.put("body", bodyJsonObject);
        } catch (JSONException e) { }
        org.json.JSONArray commandsArray = new org.json.JSONArray();
        commandsArray.put(jsonObject);
        return commandsArray.toString();
    }

    /**
     * Appends one inflated row per second-level class to ll_gridView, in list order: a title text
     * plus a grid bound to that class's third-level list.
     */
    private void setClass() {
        final int size = cateGoryTwo.getBody().getClassTwoList().size();
        for (int i = 0; i < size; i++) {
            View type_item = inflater.inflate(R.layout.category_adapter_item, null);
            TextView toptype = (TextView) type_item.findViewById(R.id.toptype);
            String typeName = cateGoryTwo.getBody().getClassTwoList().get(i).getClassTwoName();
            toptype.setText(typeName);
            GridView gridView = (GridView) type_item.findViewById(R.id.gridView);
            Categoryadapter adapter = new Categoryadapter(activity.getApplicationContext(), cateGoryTwo.getBody().getClassTwoList().get(i).getClassThreeList());
            gridView.setAdapter(adapter);
            // A final copy of the index lets the listener find its own row. position is the clicked
            // position inside that row's third-level list.
            final int finalI = i;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(activity.getApplicationContext(), WholesaleGoodsSearchListActivity.class);
                    // Passes the tapped third-level class id as "classId" and tags the launch with
                    // from=category.
                    intent.putExtra("classId", cateGoryTwo.getBody().getClassTwoList().get(finalI).getClassThreeList().get(position).getClassThreeId());
                    intent.putExtra("from", "category");
                    startActivity(intent);
                }
            });
            ll_gridView.addView(type_item);
        }
    }

    /**
     * With no picture URL the banner is hidden and gets no click listener, so the banner case in
     * onClick only fires when an image is shown.
     */
    private void setBanner() {
        String picurl = cateGoryTwo.getBody().getPicUrl();
        if(!TextUtils.isEmpty(picurl)) {
            iv_banner.setOnClickListener(this);
            imageLoader.displayImage(picurl, iv_banner, options);
        } else {
            iv_banner.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty; loading starts from onCreateView instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_banner:
                bannerJump();
                break;
            default:
                break;
        }
    }

    /**
     * madvType 1 opens goods detail with goodsType 1 and goodsId set to the show id. Type 2 opens
     * the store page with type 1 and the id as a string; for example, show id 37 becomes storeId
     * "37". Any other type returns without navigating.
     */
    private void bannerJump() {
        int madvType = cateGoryTwo.getBody().getMadvType();
        Intent intent;
        switch (madvType) {
            case 1:
                intent = new Intent(activity.getApplicationContext(), WholesaleGoodsDetailActivity.class);
                intent.putExtra("goodsType", 1);
                intent.putExtra("goodsId", cateGoryTwo.getBody().getMadvShowId());
                break;
            case 2:
                intent = new Intent(activity.getApplicationContext(), StoreActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("storeId", "" + cateGoryTwo.getBody().getMadvShowId());
                break;
            default:
                return;
        }
        // Starting an activity from the application context rather than an Activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.getApplicationContext().startActivity(intent);
    }
}
