/*
 * Runs a one-to-one chat with friendId, titled with the "name" extra or "客服" when that is empty.
 * Incoming history is fetched from getChatMessage, stored through InsideLetterDao, and the whole
 * stored conversation is reloaded into the list. Every completed fetch, success or error,
 * schedules the next one five seconds later, so polling continues until the activity is destroyed.
 * Sending posts to sendCustomerMessage; on any response the typed message is stored, the
 * conversation summary row is updated or inserted, and the message is appended to the list.
 */
package com.nordetro.client.activity;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.adapter.ChatMessageAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.ChatMessage;
import com.nordetro.client.bean.ChatMessage.BodyEntity.CommonMessageListEntity;
import com.nordetro.client.db.dao.InsideLetterDao;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.LogUtils;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ChatActivity extends BaseActivity {

    private static final String CHAT_URL = "http://app.shop.example:9080/shop-web/messageController/sendCustomerMessage.do";

    private static final String GET_CHAA_MESSAGE_URL = "http://app.shop.example:9080/shop-web/messageController/getChatMessage.do";
    private String friendId;
    private TextView tvTitle;
    private Button btnSend;
    private ImageView ivBack;
    private EditText etContent;
    private ListView lvMessages;
    private String name;
    private ChatMessageAdapter adapter;
    private ArrayList<CommonMessageListEntity> chatMessages;
    private InsideLetterDao insideLetterDao;
    private InsideLetterDao dao;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chat);
        insideLetterDao = new InsideLetterDao(this);
        lvMessages = (ListView) findViewById(R.id.lv_messages);
        tvTitle = (TextView) findViewById(R.id.tv_person);
        btnSend = (Button) findViewById(R.id.btn_send);
        etContent = (EditText) findViewById(R.id.et_content);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        dao = new InsideLetterDao(this);
    }

    /**
     * Each call starts a new thread that sleeps five seconds and then fetches once, unless the
     * activity is destroyed (isDestroyed needs API 17). An exception during the sleep is
     * swallowed, so no fetch follows from that call.
     */
    private void reFreshChat(){
        new Thread(){
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void run() {
                try {
                    sleep(5*1000);
                    if(!isDestroyed()){
                        freshChat();
                    }
                }catch (Exception e){
                }
                super.run();
            }
        }.start();
    }

    /**
     * Each request leads to exactly one reFreshChat call, from either onError or onResponse, which
     * keeps a single polling chain running.
     */
    private void freshChat() {
        HashMap<String ,String> params = new HashMap< >();
        params.put("userId",""+ NordeTroApplication.getInstance().getUserId());
        params.put("friendId",friendId);
        OkHttpClientManager.postSafeAsyn(GET_CHAA_MESSAGE_URL, "getChatMessage",new OkHttpClientManager.ResultCallback<String>(){

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onError(Request request, Exception e) {
                if(!isDestroyed()){
                    reFreshChat();
                }
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onResponse(String response) {
                LogUtils.info("ChatActivity======"+response);
                // The reply is read as a JSON array whose first element is the ChatMessage
                // envelope. A null or empty array leaves the list unchanged but still schedules
                // the next poll.
                JSONArray jsonArray = JSON.parseArray(response); //响应数据转成一个json数组对象
                if(jsonArray!=null&&jsonArray.size()>0){
                    JSONObject jsonObject = jsonArray.getJSONObject(0); //从json数组对象中取第一位
                    ChatMessage chatMessage = JSON.parseObject(jsonObject.toJSONString(), ChatMessage.class);
                    ArrayList<CommonMessageListEntity>  newChatMessages = (ArrayList<CommonMessageListEntity>) chatMessage.getBody().getCommonMessageList();
                    //查询是否有针对此好友的聊天记录，有则更新后加载记录
                    if(newChatMessages!=null&&newChatMessages.size()>0){
                        // New messages are written to the database under friendId before the full
                        // history is read back, so the list always comes from stored data, sent
                        // messages included.
                        for (CommonMessageListEntity cmle:newChatMessages) {
                            insideLetterDao.addChatMessage(cmle,friendId);
                        }
                    }
                    chatMessages = (ArrayList<CommonMessageListEntity>) insideLetterDao.getChatMessagesWithFriend(""+NordeTroApplication.getInstance().getUserId(),friendId);
                    // The adapter is rebuilt on every poll, and selecting the position equal to
                    // the count scrolls to the newest message.
                    adapter = new ChatMessageAdapter(ChatActivity.this,chatMessages);
                    lvMessages.setAdapter(adapter);
                    lvMessages.setSelection((adapter.getCount()));
                }
                if(!isDestroyed()){
                    reFreshChat();
                }
            }

        },params);
    }

    @Override
    protected void initData() {
        friendId = getIntent().getStringExtra("friendId");
        name = getIntent().getStringExtra("name");
        tvTitle.setText(TextUtils.isEmpty(name) ? "客服" : name);
        chatMessages = new ArrayList<>();
        adapter = new ChatMessageAdapter(this, chatMessages);
        lvMessages.setAdapter(adapter);
        // This first fetch starts the polling loop. The empty adapter set just above stays on
        // screen until it returns.
        freshChat();
    }

    @Override
    protected void setListenr() {
        btnSend.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_send:
                // Content is trimmed, so whitespace-only input is never sent.
                final String content = etContent.getText().toString().trim(); //获取输入框内容

                if(!TextUtils.isEmpty(content)){
                    HashMap<String, String> params = new HashMap<>();
                    params.put("userId",""+NordeTroApplication.getInstance().getUserId());
                    params.put("toUserId",friendId);
                    params.put("context",content);
                    OkHttpClientManager.postSafeAsyn(CHAT_URL, "sendCustomerMessage", new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                        }

                        @Override
                        public void onResponse(String response) {
                            LogUtils.info("chatactivity==========----------++++++"+response);
                            // The stored record is built from the typed text, not from the server
                            // reply, with chatType 1.
                            CommonMessageListEntity commonMessageListEntity = new CommonMessageListEntity();
                            commonMessageListEntity.setFromUser(""+NordeTroApplication.getInstance().getUserId());
                            commonMessageListEntity.setToUser(friendId);
                            commonMessageListEntity.setChatType(1);
                            commonMessageListEntity.setMessageContent(content);
                            // 将发送的消息放入数据库中 ，数据库中的好友id作为名字;
                            insideLetterDao.addChatMessage(commonMessageListEntity,friendId);
                            //将消息列表封装到数据库中
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("userid", NordeTroApplication.getInstance().getUserId());
                            contentValues.put("friendid", friendId);
                            contentValues.put("messagenum", 0);
                            contentValues.put("messagecontent", content);
                            SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date();
                            contentValues.put("messagetime",bartDateFormat.format(date));
                            contentValues.put("messagetype",0);
                            contentValues.put("messagename",TextUtils.isEmpty(name)? "客服":name);
                            contentValues.put("messagestate","0");
                            //核心代码，针对谁的聊天，对对话列表进行更新
                            if(insideLetterDao.hasChatMessage(""+NordeTroApplication.getInstance().getUserId(),friendId)){
                                insideLetterDao.updateChatMessage(contentValues,""+NordeTroApplication.getInstance().getUserId(),friendId);
                            }else{
                                insideLetterDao.addInsideLetter(contentValues);
                            }
                            // Appending to the in-memory list shows the message at once. The next
                            // poll rebuilds the list from the database anyway.
                            chatMessages.add(commonMessageListEntity);
                            adapter.notifyDataSetChanged();
                            etContent.setText(null);
                            //关闭键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                    },params);
                }
                break;

            default:
                break;
        }
    }
}
