/*
 * Lists the members belonging to the logged-in user and lets each row be deleted or edited through
 * adapter callbacks. initData loads the list. delete sends a removal request and reloads the whole
 * list on success. edite fetches that member's details and opens AddMemberActivity with them under
 * the "AddMember" extra. The memberList and addMember fields carry results from each background
 * request to its completion handler.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.adapter.MemberManagerAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.AddMember;
import com.nordetro.client.bean.Member;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.DeleteMember;
import com.nordetro.client.netWork.GetDistributorMemberInfo;
import com.nordetro.client.netWork.GetMemberList;
import com.nordetro.client.netWork.Server;

import java.util.List;

public class MemberManagerAtivity extends BaseActivity implements View.OnClickListener, MemberManagerAdapter.OnButtonClickListener {
    private ImageView goback;
    private TextView empty;
    private ListView detailListV;
    /**
     * Replaced on every reload, and a new adapter is built over it each time.
     */
    List<Member> memberList;
   /**
    * Details of the member chosen for editing, filled just before AddMemberActivity opens.
    */
   AddMember addMember;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_member_manager);
        goback =(ImageView)findViewById(R.id.goback);
        empty = (TextView) findViewById(R.id.empty);
        detailListV = (ListView) findViewById(R.id.detaillsit);
    }

    @Override
    protected void initData() {
        getMemberList(NordeTroApplication.getInstance().getUserId());
    }

    @Override
    protected void setListenr() {
        goback.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()){
            case R.id.goback:
                finish();
                break;
        }
    }

    private void getMemberList(final int userId){
        Server server = new Server(MemberManagerAtivity.this, "正在获取数据……") {
            @Override
            protected Integer doInBackground(String... params) {
                // Stays -1 on any exception; every non-zero code then shows the same failure
                // toast.
                int RespCode = -1;

                GetMemberList getMemberList = new GetMemberList();
                CuncResponse resp = null;
                try {
                    resp = getMemberList.request(userId);
                    memberList= getMemberList.getMemberList(resp.RespBody);
                    RespCode = resp.RespCode;
                } catch (Exception e) {
                }
                return RespCode;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                if (integer == 0) {
                    MemberManagerAdapter memberManagerAdapter=new MemberManagerAdapter(MemberManagerAtivity.this,memberList);
                    memberManagerAdapter.setListener(MemberManagerAtivity.this);
                    // Setting the empty view lets the "empty" text show when the returned list has
                    // no rows.
                    detailListV.setAdapter(memberManagerAdapter);
                    detailListV.setEmptyView(empty);
                } else {
                    Toast.makeText(MemberManagerAtivity.this,"获取数据失败",Toast.LENGTH_LONG).show();
                }
            }
        };
        server.execute("");
    }
   /**
    * The deletion request carries both the current user id and the member id.
    */
   private void deleteMember(final  int  memberId){
       Server server = new Server(MemberManagerAtivity.this, "正在获取数据……") {
           @Override
           protected Integer doInBackground(String... params) {
               int RespCode = -1;

               DeleteMember deleteMember= new DeleteMember();
               CuncResponse resp = null;
               try {
                   resp = deleteMember.request(NordeTroApplication.getInstance().getUserId(), memberId);
                   RespCode = resp.RespCode;
               } catch (Exception e) {
               }
               return RespCode;
           }

           @Override
           protected void onPostExecute(Integer integer) {
               super.onPostExecute(integer);
               if (integer == 0) {
                   // A fresh list request follows each successful delete, so the removed row
                   // disappears from the screen.
                   getMemberList(NordeTroApplication.getInstance().getUserId());
               } else {
                   Toast.makeText(MemberManagerAtivity.this,"请求失败",Toast.LENGTH_LONG).show();
               }
           }
       };
       server.execute("");
   }
   /**
    * Fetches one member's details, and opens the editing screen only on code 0.
    */
   private void getMemberInfo(final  int  memberId){
    Server server = new Server(MemberManagerAtivity.this, "正在获取数据……") {
        @Override
        protected Integer doInBackground(String... params) {
            int RespCode = -1;

            GetDistributorMemberInfo getDistributorMemberInfo= new GetDistributorMemberInfo();
            CuncResponse resp = null;
            try {
                resp = getDistributorMemberInfo.request(memberId);
                addMember=getDistributorMemberInfo.getDistributorMember(resp.RespBody);
                RespCode = resp.RespCode;
            } catch (Exception e) {
            }
            return RespCode;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (integer == 0) {
                Intent intent  = new Intent(MemberManagerAtivity.this,AddMemberActivity.class);
                intent.putExtra("AddMember",addMember);
                startActivity(intent);
            } else {
                Toast.makeText(MemberManagerAtivity.this,"请求失败",Toast.LENGTH_LONG).show();
            }
        }
    };
    server.execute("");
}

    @Override
    public void delete(int  memberId) {
        deleteMember(memberId);
    }

    @Override
    public void edite(int  memberId) {
        getMemberInfo(memberId);
    }
}
