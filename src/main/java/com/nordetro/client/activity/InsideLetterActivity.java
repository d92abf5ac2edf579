/*
 * Builds the message center list for the current user. It fetches notification entries, merges
 * them into the local store through InsideLetterDao, and then reads back from that store what the
 * list shows. Type 1 and type 3 entries are updated when the DAO reports a stored message of that
 * type for the user, and added otherwise. Type 0 entries are matched per friend id. After merging,
 * the list holds the stored system message, the share message and the chat messages, in that
 * order. onResume calls initData, so fetch and merge repeat on every return to the screen.
 */
package com.nordetro.client.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.adapter.InsideLetterAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.InsideLetter;
import com.nordetro.client.db.dao.InsideLetterDao;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.view.NoDataView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;

public class InsideLetterActivity extends BaseActivity{
    private ImageView ivBack;
    private ListView lvMessages;
    private InsideLetterAdapter adapter;
    private InsideLetter letter;
    private NoDataView noDataView;
    /**
     * Recreated on every initData call, which means on every resume.
     */
    InsideLetterDao insideLetterDao;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_insideletter);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        lvMessages = (ListView) findViewById(R.id.lv_messages);
        noDataView = (NoDataView) findViewById(R.id.layout_nodata_insideletter);
        noDataView.postHandle(NoDataView.defult);
    }

    @Override
    protected void onResume() {

        // Calling initData here makes the list refetch and re-merge each time the activity comes
        // to the foreground.
        initData();

        super.onResume();
    }

    @Override
    protected void initData() {

        insideLetterDao = new InsideLetterDao(this);
        HashMap<String,String> params = new HashMap<>();
        params.put("userId",""+ NordeTroApplication.getInstance().getUserId());
        OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/cct-shop-web/messageController/getNotifyCenterList.do", "", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    LogUtils.info("InsideLetter===="+response);
                    JSONArray jsonArray = JSON.parseArray(response);
                    // Only the first array element is used. A null or empty array leaves the list
                    // as it was, without switching to the no-data view.
                    if (jsonArray!=null&&jsonArray.size()>0){
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        letter = JSON.parseObject(jsonObject.toJSONString(),InsideLetter.class);
                        // Each entry is routed by messageType. Entries of any type other than 0, 1
                        // or 3 are not stored.
                        for (InsideLetter.BodyEntity.NotifyCenterListEntity bean : letter.getBody().getNotifyCenterList()){
                            if ("1".equals(bean.getMessageType())) {
                                // The existence check uses only the user id and the type, not
                                // fields of the entry, so a new type-1 entry updates the stored
                                // one instead of adding a row.
                                if (insideLetterDao.hasMessage(""+NordeTroApplication.getInstance().getUserId(), "1")){
                                    insideLetterDao.updateMessage(bean,"1");
                                }else {
                                    insideLetterDao.addInsideLetter(bean);
                                }

                            }
                            if ("3".equals(bean.getMessageType())) {
                                if (insideLetterDao.hasMessage(""+NordeTroApplication.getInstance().getUserId(), "3")){
                                    insideLetterDao.updateMessage(bean,"3");
                                }else {
                                    insideLetterDao.addInsideLetter(bean);
                                }

                            }
                            if ("0".equals(bean.getMessageType())) {
                                // Chat entries are keyed by user id plus the entry's friend id, so
                                // each friend keeps its own stored row.
                                if (insideLetterDao.hasChatMessage(""+NordeTroApplication.getInstance().getUserId(),bean.getFriendId())){
                                    insideLetterDao.updateChatMessage(bean,""+NordeTroApplication.getInstance().getUserId(),bean.getFriendId());
                                }else {
                                    insideLetterDao.addInsideLetter(bean);
                                }
                            }

                        }

                        // The displayed rows come from the DAO rather than from the response, so
                        // rows stored on earlier loads still show when this response omits them.
                        ArrayList<InsideLetter.BodyEntity.NotifyCenterListEntity> beans = new ArrayList<InsideLetter.BodyEntity.NotifyCenterListEntity>();
                        // Each DAO getter is called twice, once to test for null and once to take
                        // the value to add.
                        if (insideLetterDao.getSystemMessage(""+NordeTroApplication.getInstance().getUserId())!=null){
                            beans.add(insideLetterDao.getSystemMessage(""+NordeTroApplication.getInstance().getUserId()));
                        }
                        if (insideLetterDao.getShareMessage(""+NordeTroApplication.getInstance().getUserId())!=null){
                            beans.add(insideLetterDao.getShareMessage(""+NordeTroApplication.getInstance().getUserId()));
                        }
                        if (insideLetterDao.getChatMessages(""+NordeTroApplication.getInstance().getUserId())!=null){
                            beans.addAll(insideLetterDao.getChatMessages(""+NordeTroApplication.getInstance().getUserId()));
                        }
                        // No stored rows hides the list and switches the placeholder to its
                        // no-data state.
                        if (beans==null || beans.size()==0){
                            lvMessages.setVisibility(View.GONE);
                            noDataView.postHandle(NoDataView.nodata);
                        }else {
                            lvMessages.setVisibility(View.VISIBLE);
                            noDataView.postHandle(NoDataView.defult);
                            adapter = new InsideLetterAdapter(InsideLetterActivity.this, beans);
                            lvMessages.setAdapter(adapter);
                        }

                    }
                }catch (Exception e){
                    // Any parse or DAO exception falls back to the no-data view, hiding whatever
                    // list was shown before.
                    lvMessages.setVisibility(View.GONE);
                    noDataView.postHandle(NoDataView.nodata);
                }

            }
        },params);

    }

    @Override
    protected void setListenr() {
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

        }
    }
}
