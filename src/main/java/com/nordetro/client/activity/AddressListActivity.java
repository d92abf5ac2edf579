/*
 * Shows the signed-in user's shipping addresses, reloading them from the server each time the
 * screen resumes, and lets the user delete, edit or set a default address through the adapter's
 * button callbacks. When started with the "flag" extra set to true (from the cart), tapping a row
 * or setting a default returns the chosen Address under "ADDRESS" with result code 6. The three
 * network methods share the fields addressList and mAddressListAdapter: getAddressList replaces
 * them, and defaultAddress and deleteAddress change that list in place before notifying the
 * adapter. Each request yields the server's RespCode, where 0 means success and -1 is kept when
 * the call throws.
 */
package com.nordetro.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.adapter.AddressListAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Address;
import com.nordetro.client.dbutils.UserInfoDBUtil;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.DeleteAddressNew;
import com.nordetro.client.netWork.GetShippingAddressList;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.SetDefaultAddress;

import java.util.List;

/***
 * 物流地址列表
 *
 */
public class AddressListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, AddressListAdapter.OnButtonClickListener {

    private ListView mLogisticsList;

    private ImageView goback;

    private TextView mAddAddress;

    AddressListAdapter mAddressListAdapter;
    List<Address> addressList;
    private boolean isFromCart;// 是否从购物车跳转过来
    private TextView tv_none;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_address_list);
        // A missing "flag" extra reads as false, which gives plain browsing mode, where row taps
        // do nothing.
        isFromCart = getIntent().getBooleanExtra("flag", false);
        mLogisticsList = (ListView) findViewById(R.id.logistics_list);
        goback = (ImageView) findViewById(R.id.goback);
        mAddAddress = (TextView) findViewById(R.id.add_addresss);
        tv_none = (TextView) findViewById(R.id.tv_none);
        // Outside cart mode rows are not selectable, so a transparent selector hides the press
        // highlight.
        if (!isFromCart) {
            mLogisticsList.setSelector(R.color.transparent);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListenr() {
        goback.setOnClickListener(this);
        mAddAddress.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.add_addresss:
                Intent intent = new Intent(AddressListActivity.this,
                        EditAddressActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * The result code starts at -1 and is only replaced after both the request and the parsing
     * succeed, so any exception is reported as a failure in onPostExecute.
     */
    private void getAddressList(final int userId) {

        Server server = new Server(this, "正在获取地址列表……") {

            @Override
            protected Integer doInBackground(String... params) {
                int code = -1;
                GetShippingAddressList getShippingAddressList = new GetShippingAddressList();
                try {
                    CuncResponse resp = getShippingAddressList.request(userId);

                    // If parsing throws, addressList keeps the list from the previous load,
                    // because the assignment never happens.
                    addressList = getShippingAddressList.getAddressList(resp.RespBody);

                    code = resp.RespCode;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return code;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 0) {
                    tv_none.setText("还没有添加地址哦^^");
                    // The empty-state text is set first and is shown only for a null or zero-size
                    // list. For example, a successful reply with no addresses shows it, and a
                    // reply with two addresses hides it.
                    if (addressList == null || addressList.size() == 0) {
                        tv_none.setVisibility(View.VISIBLE);
                    } else {
                        tv_none.setVisibility(View.INVISIBLE);
                    }
                    // A new adapter is built on every load, so mAddressListAdapter always wraps
                    // the list just fetched. The activity registers as its listener to receive the
                    // delete, edit and default callbacks.
                    mAddressListAdapter = new AddressListAdapter(addressList, AddressListActivity.this);
                    mAddressListAdapter.setListener(AddressListActivity.this);
                    mLogisticsList.setAdapter(mAddressListAdapter);
                    mLogisticsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapterView,
                                                View view, int position, long l) {
                            // Only in cart mode does a tap return the tapped Address with result
                            // code 6 and close the screen. Otherwise the tap is ignored.
                            if (isFromCart) {
                                Address address = addressList.get(position);
                                Intent intent = new Intent();
                                intent.putExtra("ADDRESS", address);
                                setResult(6, intent);
                                finish();
                            }
                        }
                    });

                } else {
                    Toast.makeText(AddressListActivity.this, "获取地址列表失败", Toast.LENGTH_LONG)
                            .show();
                    // On failure the error text replaces the empty label only when nothing is
                    // loaded, so a list from an earlier successful load stays on screen.
                    if (addressList == null || addressList.size() == 0) {
                        tv_none.setText("获取地址失败，请检查网络……");
                        tv_none.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        server.execute("");
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long arg3) {
        Intent intent = new Intent(AddressListActivity.this,
                LogisticsDetailsActivity.class);
        startActivity(intent);

    }

    /**
     * Called by the adapter. The delete request is sent only from the positive button. The
     * negative button just closes the dialog, and touching outside does not dismiss it.
     */
    @Override
    public void delete(final int uersId, final int addressId, final int position) {
        new AlertDialog.Builder(this).setMessage("确定要删除这个地址吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteAddress(uersId, addressId, position);
                    }
                }).setNegativeButton("取消", null).show().setCanceledOnTouchOutside(false);
    }

    @Override
    public void edite(Address address) {
        Intent intent = new Intent(AddressListActivity.this,
                EditAddressActivity.class);
        intent.putExtra("address", address);
        startActivity(intent);
    }

    @Override
    public void setDefaultAddress(int userId, int addressId, Address address) {
        defaultAddress(userId, addressId, address);
    }

    /**
     * Needs addressList and mAddressListAdapter from a successful getAddressList, because the
     * success branch walks and refreshes them.
     */
    private  void defaultAddress(final int userId, final int addresId, final Address address) {
        Server server = new Server(this, "正在获取地址列表……") {
            @Override
            protected Integer doInBackground(String... params) {
                int code = -1;
                SetDefaultAddress setDefaultAddress = new SetDefaultAddress();
                try {
                    CuncResponse resp = setDefaultAddress.request(userId, addresId);
                    code = resp.RespCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return code;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 0) {
                    // The local user database is updated before the list flags, so both reflect
                    // the new default.
                    UserInfoDBUtil.getinstanse(AddressListActivity.this).updataDefaultAddress(addresId, userId);
                    // Exactly the matching id gets isDefault 1 and every other address gets 0. For
                    // example, ids 3, 5 and 8 with 5 chosen become 0, 1 and 0.
                    for (Address address1 : addressList) {
                        if (address1.addressId == addresId) {
                            address1.isDefault = 1;
                        } else {
                            address1.isDefault = 0;
                        }
                    }
                    mAddressListAdapter.setData();
                    mAddressListAdapter.notifyDataSetChanged();
                    // In cart mode the result is set but the screen is not finished, so the caller
                    // receives this address when the user leaves.
                    if (isFromCart) {
                        Intent intent = new Intent();
                        intent.putExtra("ADDRESS", address);
                        setResult(6, intent);
                    }
                } else {
                    Toast.makeText(AddressListActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        server.execute("");
    }

    /**
     * The position from the adapter callback is used directly as the index into addressList when
     * the server confirms the deletion.
     */
    private void deleteAddress(final int userId, final int addresId, final int position) {
        Server server = new Server(this, "正在获取地址列表……") {
            @Override
            protected Integer doInBackground(String... params) {
                int code = -1;
                DeleteAddressNew delete = new DeleteAddressNew();
                try {
                    CuncResponse resp = delete.request(userId, addresId);
                    code = resp.RespCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return code;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 0) {
                    addressList.remove(position);
                    mAddressListAdapter.notifyDataSetChanged();
                    // After a removal the empty state is recomputed, so deleting the last address
                    // shows the "no address yet" text.
                    tv_none.setText("还没有添加地址哦^^");
                    if (addressList == null || addressList.size() == 0) {
                        tv_none.setVisibility(View.VISIBLE);
                    } else {
                        tv_none.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Toast.makeText(AddressListActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        server.execute("");
    }

    @Override
    protected void onResume() {
        // Reloading here covers both the first display and returning from EditAddressActivity
        // after an add or edit.
        getAddressList(NordeTroApplication.getInstance().getUserId());
        super.onResume();
    }
}
