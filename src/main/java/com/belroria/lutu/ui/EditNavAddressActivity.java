/*
 * Lets the user pick a home or company address by typing a place name. Each text change, when both
 * network checks pass, starts a POI search through GeocoderUtil in the user's selected city. The
 * results replace the contents of arrayList and feed a fresh NavSearchAdapter for the drop-down.
 * Choosing a drop-down row, or tapping the search icon (which uses the first result), writes the
 * address and a "lat,lng" string into the shared User from Deeper, sets RESULT_HOME or
 * RESULT_COMPANY and finishes. arrayList is the state shared between the search callback and both
 * pick paths, so a pick always reads whatever the latest search returned.
 */
package com.belroria.lutu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.NavSearchAdapter;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.PoiDetailBean;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.utils.GeocoderUtil;
import com.belroria.lutu.utils.NetWorkUtils;
import com.belroria.lutu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置导航‘回家’、‘回公司’地址
 */
public class EditNavAddressActivity extends BaseActivity implements TextWatcher,
		android.view.View.OnClickListener {
	private static final String TAG = EditNavAddressActivity.class
			.getSimpleName();

	/**
	 * Latest search results. Drop-down positions index straight into it because the adapter wraps
	 * this same list instance.
	 */
	private List<NavAddressEntity> arrayList;
	private NavSearchAdapter navSearchAdapter;
	private AutoCompleteTextView autotv_bourn;
	private ImageView iv_navsearch;
	private ImageView iv_back;
	private TextView tv_title;
	/**
	 * Result codes for the caller: RESULT_HOME when action is "home", RESULT_COMPANY for any other
	 * action.
	 */
	public static final int RESULT_HOME = 1000;
	public static final int RESULT_COMPANY = 2000;
	private Context context;
	/**
	 * Taken from the "action" extra; only the exact value "home" selects the home address, and
	 * every other value is treated as company.
	 */
	private String action;
	private InputMethodManager imm;
	private NavAddressEntity navAddressEntityBean;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_editnavaddress);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getFromActivityData();
		initView();
		// When offline, only warns and stays open; the network is checked again on each keystroke.
		if (!NetWorkUtils.hasNetWork(EditNavAddressActivity.this)
				|| !NetWorkUtils.isNetworkAvailable(EditNavAddressActivity.this)) {
			ToastUtils.showStringToast(EditNavAddressActivity.this,
					getString(R.string.has_network));
		}
		arrayList = new ArrayList<NavAddressEntity>();
	}

	private void getFromActivityData() {
		action = getIntent().getStringExtra("action");
	}

	private void initView() {
		autotv_bourn = (AutoCompleteTextView) findViewById(R.id.autotv_bourn);
		iv_navsearch = (ImageView) findViewById(R.id.iv_navsearch);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		autotv_bourn.addTextChangedListener(this);
		iv_back.setOnClickListener(this);
		iv_navsearch.setOnClickListener(this);
		if (getIntent() != null && getIntent().getStringExtra("title") != null) {
			tv_title.setText(getIntent().getStringExtra("title"));
		}

		autotv_bourn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as an index into arrayList, which matches the
				// adapter's rows.
				navAddressEntityBean = arrayList.get(position);
				String address_content = navAddressEntityBean.getAddress();
				// An entry with a null or empty address is refused with a toast, and the screen
				// stays open.
				if (address_content != null && !"".equals(address_content)) {
					Intent intent = new Intent();
					intent.putExtra("address", address_content);
					User user = Deeper.getInstance().mUser;
					double latitude = navAddressEntityBean.getLatitude();
					double longitude = navAddressEntityBean.getLongitude();

					if (action.equals("home")) {
						user.setHomeAddress(address_content, context);
						// Coordinates are stored as joined text, e.g. 31.2 and 121.5 become
						// "31.2,121.5".
						user.setHomeLatlng(latitude + "," + longitude, context);
						setResult(RESULT_HOME, intent);
					} else {
						user.setCompanyAddress(address_content, context);
						user.setCompanyLatlng(latitude + "," + longitude,
								context);
						setResult(RESULT_COMPANY, intent);
					}
					finish();
				} else {
					ToastUtils.showStringToast(EditNavAddressActivity.this,
							"请输入目的地");
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (NetWorkUtils.hasNetWork(EditNavAddressActivity.this)
				&& NetWorkUtils.isNetworkAvailable(EditNavAddressActivity.this)) {
			String text = s.toString().trim();
			GeocoderUtil geocoderUtil = GeocoderUtil.getInstance(this);
			// Searches the trimmed text in the city selected on the shared User, with the fixed
			// arguments 0 and 40.
			geocoderUtil.getPOISearchLatlonListener(this, text, Deeper
					.getInstance().mUser.getSelectedCity(), 0, 40);
			geocoderUtil
					.setOnPoiSearchListenerResult(new GeocoderUtil.OnPoiSearchListenerResult() {
						@Override
						public void getPoiList(List<PoiDetailBean> poiList) {

							// Clearing and refilling keeps the same list object, so both pick
							// paths see the new results.
							if (arrayList.size() > 0) {// 如果list中有元素 清空list
								arrayList.clear();
							}
							arrayList.addAll(poiList);

							// A new adapter is built and set for each result set instead of
							// reusing the old one; it receives mHandler.
							navSearchAdapter = new NavSearchAdapter(arrayList,
									EditNavAddressActivity.this, mHandler);
							autotv_bourn.setAdapter(navSearchAdapter);
							navSearchAdapter.notifyDataSetChanged();

						}
					});

		} else {
			ToastUtils.showStringToast(EditNavAddressActivity.this,
					getString(R.string.has_network));
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_navsearch:
			// On this path the typed text is saved as the address, but the coordinates come from
			// arrayList.get(0). They therefore match the first result of the latest search, not
			// necessarily the typed text.
			String address = autotv_bourn.getText().toString().trim();
			// The keyboard is hidden before any checks, so it closes even when a toast follows.
			imm.hideSoftInputFromWindow(autotv_bourn.getWindowToken(), 0);
			if (address != null && !"".equals(address)) {
				if (NetWorkUtils.hasNetWork(EditNavAddressActivity.this)
						&& NetWorkUtils
								.isNetworkAvailable(EditNavAddressActivity.this)) {
					// With no results yet, a toast suggests poor network or an unknown place, and
					// nothing is saved.
					if (arrayList != null && arrayList.size() > 0) {
						navAddressEntityBean = arrayList.get(0);
						Intent intent = new Intent();
						intent.putExtra("address", address);
						User user = Deeper.getInstance().mUser;
						double latitude = navAddressEntityBean.getLatitude();
						double longitude = navAddressEntityBean.getLongitude();
						if (action.equals("home")) {
							user.setHomeAddress(address, context);
							user.setHomeLatlng(latitude + "," + longitude,
									context);
							setResult(RESULT_HOME, intent);
						} else {
							user.setCompanyAddress(address, context);
							user.setCompanyLatlng(latitude + "," + longitude,
									context);
							setResult(RESULT_COMPANY, intent);
						}
						finish();
					} else {
						ToastUtils
								.showStringToast(EditNavAddressActivity.this,
										"网络不畅，或输入地点不存在，请重试！");
					}
				} else {
					ToastUtils.showStringToast(EditNavAddressActivity.this,
							getString(R.string.has_network));
				}

			} else {
				ToastUtils.showStringToast(EditNavAddressActivity.this,
						"请输入目的地...");
			}
			break;

		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * A message with what 10 carries an address name as a String in obj and writes it into the
	 * input; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10: // 当有条目被点击时执行
				String addressName = (String) msg.obj;
				autotv_bourn.setText(addressName);
				break;
			default:
				break;
			}
		}
	};

}
