/*
 * Shows one picture record from a list passed in the starting Intent: its image, speed, direction,
 * place text, description, a Clock set to its time and a map marker. Below that, a ViewPager of
 * thumbnail grids, six per page, lets the user pick another record. onCreate reads the extras,
 * splits the list into pages and calls setData for the first display; later choices, from a grid
 * tap or a page change, go through gridItemClickSetData. Both paths share selectPosition,
 * viewPagerPosition and iv_oldImg, the one visible selection overlay, which the inner pager
 * adapter also reads and sets. The screen closes with result 100 from iv_back, or result 200
 * carrying the selected index from iv_out, and forwards lifecycle calls to the AMap MapView.
 */
package com.belroria.lutu.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.PicGridViewAdapter;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ItemDetailPic;
import com.belroria.lutu.utils.NumberUtil;
import com.belroria.lutu.view.Clock;

import java.util.ArrayList;
import java.util.List;

import org.altalin.widget.TextViewDesc;

public class ActivityPicInfo extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = ActivityPicInfo.class.getSimpleName();
	private List<ItemDetailPic> itemSmallPMList;
	/**
	 * Also read by the pager adapter's finishUpdate, which uses it to highlight the first selected
	 * grid cell.
	 */
	private int position; // 当前选择的position
	private String type; // 当前数据的类型
	/**
	 * Index shown right now; both display paths set it, and iv_out returns it to the caller.
	 */
	private int selectPosition; // 选择的position
	private Clock clock_view;
	private AMap aMap;
	private UiSettings mUiSettings;
	private MapView mapView;
	private MarkerOptions markerOptions;
	/**
	 * Added once by setData; gridItemClickSetData only moves it when it exists.
	 */
	private Marker marker;

	private ImageView iv_img_top, iv_back;
	private TextView tv_position, tv_count, textViewASpeed, tv_direction,
			tv_time;
	private TextViewDesc tv_desc;
	Time timeObj;
	/**
	 * Thumbnails per pager page; every conversion between list index, page and grid cell divides
	 * or multiplies by it.
	 */
	private int page_num_set = 6;
	private RelativeLayout layout_top;
	/**
	 * True while layout_top is shown; flipped on each tap of iv_img_top.
	 */
	private boolean isShowTop = true;

	private DisplayImageOptions options;
	private PicFragmentPagerAdapter picFragmentPagerAdapter;
	private ViewPager viewPager;
	/**
	 * Number of items on the last page, from 1 to page_num_set: 14 items give 2, and 12 items give
	 * 6.
	 */
	private int pageNum;
	private int viewPagerCount;
	/**
	 * Page currently shown; onItemClick adds it times page_num_set to a grid cell index to get a
	 * list index.
	 */
	private int viewPagerPosition;
	/**
	 * Selection overlay currently visible, so that the next selection can hide it.
	 */
	private ImageView iv_oldImg;
	/**
	 * While true, the adapter's finishUpdate skips the FragmentPagerAdapter commit.
	 */
	private boolean activity_onDestroy_flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img);

		 // Failed loads show image_error; images are cached on disk only and decoded as RGB_565.
		 options = new DisplayImageOptions.Builder() 
		 .showImageOnFail(R.drawable.image_error)
		 .resetViewBeforeLoading(false)
		 .cacheInMemory(false) // default
		 .cacheOnDisk(true)
		 .bitmapConfig(Bitmap.Config.RGB_565) 
		 .build();

		markerOptions = new MarkerOptions();
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate before initMap calls getMap.
		mapView.onCreate(savedInstanceState);
		initMap();
		initView();

		Intent mIntent = getIntent();
		position = mIntent.getIntExtra("position", 0);
		type = mIntent.getStringExtra("type");
		itemSmallPMList = mIntent.getParcelableArrayListExtra("list");
		// With a null or empty list, no adapter is set and nothing is shown.
		if (itemSmallPMList != null && itemSmallPMList.size() > 0) {
			// For 14 items, pageSize is 2 and the remainder is 2, so there are 3 pages with 2 on
			// the last. For 12 items, the remainder is 0, so there are 2 full pages and pageNum
			// becomes 6.
			int pageSize = itemSmallPMList.size() / page_num_set;
			pageNum = itemSmallPMList.size() % page_num_set;
			viewPagerCount = pageSize;
			if (pageNum != 0) {
				viewPagerCount += 1;
			} else {
				pageNum = page_num_set;
			}
			picFragmentPagerAdapter = new PicFragmentPagerAdapter(this, pageNum, itemSmallPMList, type);
			viewPager.setAdapter(picFragmentPagerAdapter);

			setData();
		}

		// The listener is attached after setData, so setData's initial page jump is not reported
		// to it and does not replace position with the page's first item.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				viewPagerPosition = arg0;
				// A page change selects that page's first item; for page 2 this is list index 12.
				int num = viewPagerPosition * page_num_set + 0;
				gridItemClickSetData(num);
				
				PicViewPagerFragment picViewPagerFragment = (PicViewPagerFragment) picFragmentPagerAdapter
						.instantiateItem(viewPager, viewPagerPosition);
				GridView gv = picViewPagerFragment.getGridView();
				if (gv != null) {
					// Highlights cell 0 and hides the previous overlay, keeping a single visible
					// highlight.
					ImageView iv_selectBg = (ImageView) gv.getChildAt(0).findViewById(R.id.iv_selectBg);
					iv_selectBg.setVisibility(View.VISIBLE);
					if (iv_oldImg != null) {
						iv_oldImg.setVisibility(View.GONE);
					}
					iv_oldImg = iv_selectBg;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	private void setData() {
		selectPosition = position;
		// position comes straight from the Intent and must lie inside the list.
		ItemDetailPic itemSmallPM = itemSmallPMList.get(position);

		tv_count.setText((position + 1) + "/" + itemSmallPMList.size());

		String speed;
		// For "picture" records, the speed text comes from getMaxSpeed using is and as; for any
		// other type, from getSpeed using is alone.
		if (type.compareTo("picture") == 0) {
			speed = Local.getMaxSpeed(itemSmallPM.is, itemSmallPM.as, 1);
		} else {
			speed = Local.getSpeed(itemSmallPM.is);
		}
		textViewASpeed.setText(speed);

		tv_direction.setText(Local.getDirectionByBearing(itemSmallPM.fBearing).intValue());
		tv_position.setText(itemSmallPM.rs);

		tv_desc.setTextEx(Local.getDesc(itemSmallPM.t, itemSmallPM.gps, Deeper
				.getInstance().mUser.getLocatedCityGPS()));
		ImageLoader.getInstance().displayImage(itemSmallPM.img_url, iv_img_top, options, null);

		// time
		String timeStr = itemSmallPM.t;
		// For a time such as "08:15:30", this keeps "08:15"; hour becomes "08" and min "15", and
		// text that fails to parse gives 0.
		timeStr= timeStr.substring(0, timeStr.lastIndexOf(":"));
		tv_time.setText(timeStr);
		String hour = timeStr.substring(0, timeStr.indexOf(":"));
		String min = timeStr.substring(timeStr.indexOf(":") + 1,
				timeStr.length());
		timeObj = new Time();
		clock_view.setSecondHandVisibility(false);
		clock_view.setVisibility(View.VISIBLE);
		// Time.set takes second, minute, hour, day, month, year, so only the hour and minute reach
		// the clock.
		timeObj.set(0, NumberUtil.parseInt(min, 0),
				NumberUtil.parseInt(hour, 0), 0, 0, 0);

		clock_view.onTimeChanged(timeObj);

		// The marker icon is drawn from an inflated layout view holding the selected-pin image.
		View view = LayoutInflater.from(this).inflate(R.layout.view_mark_pm,
				null);
		ImageView imageViewMark = (ImageView) view
				.findViewById(R.id.imageViewMark);
		imageViewMark.setImageResource(R.drawable.ic_mark_pm_image_sel);

		markerOptions.icon(BitmapDescriptorFactory.fromView(view));
		marker = aMap.addMarker(markerOptions);
		marker.setPosition(itemSmallPM.gps);
		// Zoom 18, tilt 0 and bearing 30 around the record's point.
		moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
				itemSmallPM.gps, 18, 0, 30)));
		
		// Jumps to the page holding position, for example index 8 on page 1; page 0 is already
		// current, so it is skipped.
		int curPageNum = position / page_num_set;
		if(curPageNum > 0 ) {
			viewPagerPosition = curPageNum;
			viewPager.setCurrentItem(curPageNum);
		}
	}

	private void moveCamera(CameraUpdate update) {
		aMap.moveCamera(update);
	}

	private void initView() {
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);

		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_direction = (TextView) findViewById(R.id.tv_direction);
		tv_desc = (TextViewDesc) findViewById(R.id.tv_desc);
		tv_time = (TextView) findViewById(R.id.tv_time);

		textViewASpeed = (TextView) findViewById(R.id.textViewASpeed);
		viewPager = (ViewPager) findViewById(R.id.pagerFooter);
		iv_img_top = (ImageView) findViewById(R.id.iv_img_top);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_img_top.setOnClickListener(this);
		clock_view = (Clock) findViewById(R.id.clock_view);
		findViewById(R.id.iv_out).setOnClickListener(this);
	}

	private void initMap() {
		// getMap and the UI settings are fetched only once.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> gv, View convertView, int position,
			long id) {
		// Converts a cell on the current page to a list index; cell 2 on page 1 is index 8.
		int num = viewPagerPosition * page_num_set + position;
		if (num < itemSmallPMList.size()) {
			ImageView iv_selectBg = (ImageView) convertView
					.findViewById(R.id.iv_selectBg);
			// A tap on the cell that is already highlighted returns here, so the same record is
			// not loaded again.
			if (iv_oldImg == null || iv_oldImg != iv_selectBg) {
				iv_selectBg.setVisibility(View.VISIBLE);
				if (iv_oldImg != null) {
					iv_oldImg.setVisibility(View.GONE);
				}
				iv_oldImg = iv_selectBg;
			} else {
				return;
			}

			gridItemClickSetData(num);
		}
	}

	/**
	 * Repeats setData's display steps for the given index, but neither adds a marker nor changes
	 * the page.
	 */
	private void gridItemClickSetData(int position) {
		selectPosition = position;
		tv_count.setText((position + 1) + "/" + itemSmallPMList.size());
		ItemDetailPic itemSmallPM = itemSmallPMList.get(position);
		String speed;
		if (type.compareTo("picture") == 0) {
			speed = Local.getMaxSpeed(itemSmallPM.is, itemSmallPM.as, 1);
		} else {
			speed = Local.getSpeed(itemSmallPM.is);
		}
		textViewASpeed.setText(speed);
		tv_direction.setText(Local.getDirectionByBearing(itemSmallPM.fBearing).intValue());
		tv_position.setText(itemSmallPM.rs);
		tv_desc.setTextEx(Local.getDesc(itemSmallPM.t, itemSmallPM.gps, Deeper
				.getInstance().mUser.getLocatedCityGPS()));
		ImageLoader.getInstance().displayImage(itemSmallPM.img_url, iv_img_top, options, null);
		// time
		String timeStr = itemSmallPM.t;
		timeStr= timeStr.substring(0, timeStr.lastIndexOf(":"));
		tv_time.setText(timeStr);
		String hour = timeStr.substring(0, timeStr.indexOf(":"));
		String min = timeStr.substring(timeStr.indexOf(":") + 1,
				timeStr.length());
		timeObj = new Time();
		clock_view.setSecondHandVisibility(false);
		clock_view.setVisibility(View.VISIBLE);
		timeObj.set(0, NumberUtil.parseInt(min, 0),
				NumberUtil.parseInt(hour, 0), 0, 0, 0);

		clock_view.onTimeChanged(timeObj);

		// The marker exists only after setData has run.
		if (marker != null) {
			marker.setPosition(itemSmallPM.gps);
			moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
					itemSmallPM.gps, 18, 0, 30)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Result 100 carries no data.
			setResult(100);
			finish();
			
			break;
		case R.id.iv_img_top:
			// Hiding animates out first and sets GONE only when the animation ends, so the bar
			// stays visible while it slides.
			if (isShowTop) {
				Animation mAnimation = AnimationUtils.loadAnimation(
						ActivityPicInfo.this, R.anim.push_top_out);
				layout_top.startAnimation(mAnimation);

				mAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						layout_top.setVisibility(View.GONE);
					}
				});

			} else {
				// Showing sets VISIBLE before the animation starts so the slide-in can be seen.
				layout_top.setVisibility(View.VISIBLE);
				Animation mAnimation = AnimationUtils.loadAnimation(
						ActivityPicInfo.this, R.anim.push_top_in);
				layout_top.startAnimation(mAnimation);
			}
			isShowTop = !isShowTop;

			break;
			case R.id.iv_out:
				Intent intent=new Intent();
				// Result 200 carries the index last shown.
				intent.putExtra("position", selectPosition);
				setResult(200,intent);
				finish();
				break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle call here is forwarded to the MapView, as AMap requires.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	// ----------------------Fragment --------------------------//
	public static class PicViewPagerFragment extends Fragment {
		/**
		 * Shows one page's slice of records in a GridView whose taps go to the host activity.
		 */
		private int curPageNum;
		private List<ItemDetailPic> itemDetailPicList;
		private String type;
		private GridView gridView;

		/**
		 * The slice is copied into an ArrayList inside the arguments, so the fragment can rebuild
		 * its grid from them when it is recreated.
		 */
		public static PicViewPagerFragment newInstance(int curPageNum,
				List<ItemDetailPic> itemDetailPicList, String type) {
			PicViewPagerFragment f = new PicViewPagerFragment();
			Bundle args = new Bundle();
			args.putInt("num", curPageNum);
			args.putParcelableArrayList("list", new ArrayList<ItemDetailPic>(itemDetailPicList));
			args.putString("type", type);
			f.setArguments(args);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Arguments are read here rather than in newInstance, so a fragment restored by the
			// system gets the same data.
			curPageNum = getArguments().getInt("num");
			itemDetailPicList = getArguments().getParcelableArrayList("list");
			type = getArguments().getString("type");
			View v = inflater.inflate(R.layout.item_viewpager, container, false);
			gridView = (GridView) v.findViewById(R.id.gridview);
			gridView.setAdapter(new PicGridViewAdapter(getActivity(),
					itemDetailPicList, type));
			// The host activity must be ActivityPicInfo, because taps are routed to its
			// onItemClick.
			gridView.setOnItemClickListener((ActivityPicInfo) getActivity());
			gridView.setSelection(0);
			return v;
		}
		
		/**
		 * Returns null until onCreateView has run.
		 */
		public GridView getGridView() {
			return gridView;
		}
	}

	/**
	 * An inner class: it reads and writes the activity's page count, page size, position and
	 * iv_oldImg directly.
	 */
	public class PicFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<ItemDetailPic> itemDetailPicList;
		private String type;
		private FragmentActivity mContext;
		/**
		 * Items on the last page, copied from the activity's pageNum.
		 */
		private int pageNum;

		public PicFragmentPagerAdapter(FragmentActivity context, int pageNum,
				List<ItemDetailPic> itemDetailPicList, String type) {
			super(context.getSupportFragmentManager());
			this.mContext = context;
			this.pageNum = pageNum;
			this.itemDetailPicList = itemDetailPicList;
			this.type = type;
		}

		@Override
		public int getCount() {
			return viewPagerCount;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets page_num_set items; the last page gets pageNum. With 14 items, page 2
			// runs from index 12 up to 14, that is 12 and 13.
			List<ItemDetailPic> list = new ArrayList<ItemDetailPic>();
			int curPageNum = page_num_set;
			int endNum = page_num_set * position + curPageNum;
			if(position == viewPagerCount -1) {
				endNum = page_num_set * position + pageNum;
			}
			for (int j = position * page_num_set; j < endNum ; j++) {
				list.add(itemDetailPicList.get(j));
			}
			return PicViewPagerFragment.newInstance(position, list, type);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// After the fragment is detached, each cell's background is reset to the default image
			// and the cells are removed from the grid.
			super.destroyItem(container, position, object);
			
			PicViewPagerFragment displayFragment = (PicViewPagerFragment) object;
			GridView gridView = displayFragment.getGridView();
			if (gridView != null) {
				int childCount = gridView.getChildCount();
				for (int i = 0; i < childCount; i++) {
					ImageView iv_bg = (ImageView) gridView.getChildAt(i).findViewById(R.id.iv_bg);
					iv_bg.setImageResource(R.drawable.ic_picbg_default);
				}
				gridView.removeViews(0, childCount);
			}
		}
		
		@Override
		public void finishUpdate(ViewGroup container) {
			// The fragment transaction is committed only while activity_onDestroy_flag is false.
			if (!activity_onDestroy_flag) {
				super.finishUpdate(container);
			}
			
			// highlight the initially selected item once its grid cell exists
			if (iv_oldImg == null) {
				// position here is the activity's starting index: index 8 gives page 1, cell 2.
				int viewPagerPosi = position / page_num_set;
				int j_num = position % page_num_set;
				PicViewPagerFragment picViewPagerFragment = (PicViewPagerFragment) picFragmentPagerAdapter.instantiateItem(viewPager, viewPagerPosi);
				GridView gv = picViewPagerFragment.getGridView();
				// The grid or its cell may not exist yet; since iv_oldImg stays null until then,
				// later finishUpdate calls try again.
				if (gv != null) {
					View view = gv.getChildAt(j_num);
					if (view != null) {
						ImageView iv_selectBg = (ImageView) view.findViewById(R.id.iv_selectBg);
						iv_selectBg.setVisibility(View.VISIBLE);
						if (iv_oldImg != null) {
							iv_oldImg.setVisibility(View.GONE);
						}
						iv_oldImg = iv_selectBg;
					}
				}
			}
		}
		
		/**
		 * Looks up a page fragment by the tag format FragmentPagerAdapter gives the fragments it
		 * adds, built from the pager's id and the page index.
		 */
		public Fragment getFragment(int position) {
	        Fragment fragment = mContext.getSupportFragmentManager().findFragmentByTag(makeFragmentName(position));
	        return fragment;
	    }
		private String makeFragmentName(int position) {
	        return "android:switcher:" + viewPager.getId() + ":" + position;
	    } 
	}
}
