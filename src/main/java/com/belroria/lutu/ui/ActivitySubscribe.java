/*
 * Shows the signed-in user's traffic subscriptions in two tabs, place subscriptions and route
 * subscriptions, and lets the user open, add or delete them. Each load posts the same request body
 * (action 1, utype 2, userid) to one endpoint through postHttp. A successful reply goes to
 * initData, which refills the shared addressList and roadList, mirrors them into SubscribeDao and
 * binds the list for the current tab. isAddress records which tab is active and decides which list
 * the clicks, deletions and add button act on. Deletions arrive through updateData, which stores
 * the row index in position so postHttp's success handler can remove that row.
 */
package com.belroria.lutu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.SubscribeAdapter;
import com.belroria.lutu.dao.SubscribeDao;
import com.belroria.lutu.entity.SubscribeBean;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.imp.SubscribeChangeData;
import com.belroria.lutu.utils.MyLog;
import com.belroria.lutu.view.AlertIOSDialog;
import com.belroria.lutu.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.altalin.utils.ToastUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅信息主页面
 */
public class ActivitySubscribe extends BaseActivity implements OnClickListener, SubscribeChangeData {

	private Context mContext;
	private User mUser;
	private SubscribeAdapter subscribeAdapter;
	private XListView xListView;
	private ImageView iv_add;
	private ImageView iv_null;
	private String TAG = "ActivitySubscribe";
	/**
	 * Flags passed to postHttp: INIT_DATA sends a successful reply to initData, and UPDATE_DATA
	 * sends it to the row-removal branch.
	 */
	private final int INIT_DATA = 1001;
	private final int UPDATE_DATA = 1002;
	/**
	 * True while the place tab is shown; it starts true and is read by the item click, the add
	 * button and the response handler.
	 */
	private boolean isAddress = true;
	/**
	 * Holds place subscriptions (server type 1), newest first after initData; both lists are
	 * refilled in place by initData rather than replaced.
	 */
	List<SubscribeBean> addressList;
	List<SubscribeBean> roadList;
	/**
	 * Set only inside the tab listener to pick the list to bind there; null means an unknown
	 * checked id, and then the adapter is left as it was.
	 */
	private List<SubscribeBean> beanList = null;
	/**
	 * Row index of the pending deletion, set by updateData and read when its reply succeeds; a
	 * value of -1 skips the removal but still shows the success toast.
	 */
	private int position;
	private View layoutLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		mContext = this;
		// Read once here; every request body takes the user id from it.
		mUser = Deeper.getInstance().mUser;
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_null = (ImageView) findViewById(R.id.iv_null);
		xListView = (XListView) findViewById(R.id.listViewInfo);
		layoutLoading = findViewById(R.id.layoutLoading);
		findViewById(R.id.iv_back).setOnClickListener(this);
		iv_add.setOnClickListener(this);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_subscribe);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Binds the cached list for the chosen tab at once, then posts a reload; when the
				// reply arrives, initData clears and refills both lists and rebinds the adapter
				// for whichever tab is current then.
				beanList = null;
				HttpEntity httpEntity = null;
				switch (checkedId) {
					case R.id.radio_address:
						isAddress = true;

						if (addressList.size() > 0) {
							iv_null.setVisibility(View.GONE);
						} else {
							iv_null.setVisibility(View.VISIBLE);
						}
						beanList = addressList;
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.putOpt("action", 1);
							jsonObject.putOpt("utype", 2);
							jsonObject.putOpt("userid", mUser.getUserid());
							httpEntity = new StringEntity(jsonObject.toString(),
									"utf-8");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						postHttp(httpEntity, INIT_DATA);
						break;
					case R.id.radio_road:
						isAddress = false;

						if (roadList.size() > 0) {
							iv_null.setVisibility(View.GONE);
						} else {
							iv_null.setVisibility(View.VISIBLE);
						}
						beanList = roadList;
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.putOpt("action", 1);
							jsonObject.putOpt("utype", 2);
							jsonObject.putOpt("userid", mUser.getUserid());
							httpEntity = new StringEntity(jsonObject.toString(),
									"utf-8");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						postHttp(httpEntity, INIT_DATA);
						break;

					default:
						break;
				}
				if (beanList != null) {
					subscribeAdapter = new SubscribeAdapter(
							ActivitySubscribe.this, isAddress,
							beanList);
					xListView.setAdapter(subscribeAdapter);
				}


			}
		});

		// Both pull gestures are off, so reloads come only from onResume and tab changes.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);

		xListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
											int position, long id) {
						if (isAddress) {
							if (addressList != null) {
								// Reads index position - 1, so the row at position 1 opens the
								// first bean; the route branch uses the same offset.
								SubscribeBean subscribeBean = addressList
										.get(position - 1);
								if (subscribeBean != null) {
									// Drops this place's gps key from the user's place push
									// entries before opening the editor with its gps and name.
									mUser.getPushMessageAddress().remove(
											subscribeBean.gps);
									Intent intent = new Intent(mContext,
											ActivitySubscribeAddress.class);
									intent.putExtra("gps",
											subscribeBean.gps);
									intent.putExtra("address",
											subscribeBean.roadname);
									mContext.startActivity(intent);
								}
							}
						} else {
							if (roadList != null) {
								SubscribeBean subscribeBean = roadList
										.get(position - 1);
								if (subscribeBean != null) {
									// The key removed here is the gpsList's toString form; the
									// points are then copied one by one into a JSONArray, whose
									// string becomes the gps extra.
									mUser.getPushMessageRoad().remove(subscribeBean.gpsList.toString());
									JSONArray json = new JSONArray();
									try {
										for (int i = 0; i < subscribeBean.gpsList.size(); i++) {
											json.put(i, subscribeBean.gpsList.get(i));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Intent intent = new Intent(mContext,
											ActivitySubscribeRoad.class);
									intent.putExtra("gps",
											json.toString());
									mContext.startActivity(intent);
								}
							}
						}

					}
				});
		// The listeners read these lists only on later events, and onResume, which runs after
		// onCreate, sends the first load.
		addressList = new ArrayList<SubscribeBean>();
		roadList = new ArrayList<SubscribeBean>();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in the add or edit screens show up on return;
		// if building the body fails, httpEntity stays null and is still posted.
		HttpEntity httpEntity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.putOpt("action", 1);
			jsonObject.putOpt("utype", 2);
			jsonObject.putOpt("userid", mUser.getUserid());
			httpEntity = new StringEntity(jsonObject.toString(),
					"utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		postHttp(httpEntity, INIT_DATA);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_add:
				// The cap of 10 counts both tabs together: for example, 6 places plus 4 routes
				// already blocks a new subscription.
				if (addressList.size() + roadList.size() >= 10) {
					showToast();
					break;
				}
				intent = new Intent(this, ActivitySubscribeAdd.class);
				intent.putExtra("address", isAddress);
				intent.putExtra("action", "add");
				// Only the route tab passes its list, which ActivitySubscribeAdd uses to reject a
				// duplicate route name; roadList is created as an ArrayList in onCreate, so the
				// cast holds.
				if (!isAddress) {
					intent.putParcelableArrayListExtra("list", (ArrayList<?
							extends Parcelable>) roadList);
				}
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	private void showToast() {
		// Both buttons have empty handlers, so the dialog only informs the user.
		new AlertIOSDialog(mContext).builder().setMsg("为方便查看，您最多可设置10条订阅，请删除不再需要的订阅。")
				.setPositiveButton("确认", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
	}

	@Override
	public JSONObject getSaveData() {

		return null;
	}

	@Override
	public void updateData(JSONObject postJson, int position) {
		// Called through SubscribeChangeData with the request body and the row to delete;
		// postHttp's onFinish hides the loading layout again.
		layoutLoading.setVisibility(View.VISIBLE);
		this.position = position;
		HttpEntity httpEntity;
		try {
			httpEntity = new StringEntity(postJson.toString(), "utf-8");
			postHttp(httpEntity, UPDATE_DATA);
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
	}

	private void postHttp(HttpEntity httpEntity, final int flag) {
		// One endpoint serves both loads and updates; flag only decides what the success handler
		// does with the reply.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = "http://api.example/subtraffic";
		httpClient.post(this, url, httpEntity,
				"application/x-www-form-urlencoded",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// A result of 0 means success; for any other value, the server's msg is
						// shown only when the reply carries one.
						if (response.optInt("result") == 0) {

							if (flag == INIT_DATA) {
								initData(response);
							} else {
								// Removes from whichever list isAddress names at reply time. For
								// example, position 2 removes the third row, and the empty image
								// shows if that leaves the list empty.
								if (position > -1) {
									if (isAddress) {
										addressList.remove(position);
									} else {
										roadList.remove(position);
									}
									subscribeAdapter
											.notifyDataSetChanged();
									if (isAddress) {
										if (addressList.size() == 0) {
											iv_null.setVisibility(View.VISIBLE);
										}
									} else {
										if (roadList.size() == 0) {
											iv_null.setVisibility(View.VISIBLE);
										}
									}

								}
								ToastUtil.show(mContext, "操作成功");
							}
						} else {
							if (response.optString("msg", null) != null) {
								ToastUtil
										.show(mContext,
												response.optString("msg",
														"操作出错"));
							}
						}
					}

					@Override
					public void onFailure(Throwable error,
										  JSONObject errorResponse) {
						super.onFailure(error, errorResponse);
						ToastUtil.show(mContext, "操作出错");
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the loading layout made visible
						// in updateData is cleared either way.
						layoutLoading.setVisibility(View.GONE);
					}
				});
	}

	private void initData(JSONObject response) {
		try {
			// The local store is wiped and rebuilt from each reply, so it holds the same entries
			// as the server list.
			addressList.clear();
			roadList.clear();
			// 清空本地保存的订阅
			SubscribeDao.deleteAll();
			JSONArray array = response.getJSONArray("list");
			MyLog.e(TAG, array.toString());
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				SubscribeBean subscribeBean = new SubscribeBean(jsonObject);
				SubscribeDao.addSubscribe(subscribeBean);
				// Type 1 goes to the place list; any other type, including a missing one (optInt
				// gives 0), goes to the route list.
				if (jsonObject.optInt("type") == 1) {
					addressList.add(subscribeBean);
				} else {
					roadList.add(subscribeBean);
				}
			}

			// Reversing shows the server's last entry first: a reply of A, B, C is shown as C, B,
			// A.
			Collections.reverse(addressList);
			Collections.reverse(roadList);

			if (isAddress) {
				if (addressList.size() > 0) {
					iv_null.setVisibility(View.GONE);
					subscribeAdapter = new SubscribeAdapter(
							ActivitySubscribe.this, true,
							addressList);
					xListView.setAdapter(subscribeAdapter);
				} else {
					iv_null.setVisibility(View.VISIBLE);
					// With an empty list no new adapter is made; the existing one is only
					// notified, since it may be bound to this same cleared list.
					if (subscribeAdapter != null) {
						subscribeAdapter.notifyDataSetChanged();
					}
				}
			} else {
				if (roadList.size() > 0) {
					iv_null.setVisibility(View.GONE);
					subscribeAdapter = new SubscribeAdapter(
							ActivitySubscribe.this, false,
							roadList);
					xListView.setAdapter(subscribeAdapter);
				} else {
					iv_null.setVisibility(View.VISIBLE);
					if (subscribeAdapter != null) {
						subscribeAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
