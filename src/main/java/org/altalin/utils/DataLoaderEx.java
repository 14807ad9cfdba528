/*
 * Loads a page of items on a shared background pool and appends them to the list behind an adapter
 * on the UI thread. After the data handler's loadItem returns 0 or 1, onLoadData copies lstItem
 * into lstItemAdapter, the list given to the adapter, and notifies it. clearPage and restorePage
 * empty that list and refill it from lstItem. The image helpers and the loading view work as in
 * DataLoader, with a larger pool.
 */
package org.altalin.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belroria.lutu.imp.AdapterHandler;
import com.belroria.lutu.imp.DataLoaderHandler;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.utils.MyLog;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataLoaderEx {
	final DataLoaderHandler mDataHandler;
	private final Handler mHandler;

	/**
	 * Receives lstItemAdapter, the list that onLoadData and the page methods change.
	 */
	public final Adapter adapter;
	/**
	 * Not final: callers may swap in a new list, and later onLoadData and restorePage read
	 * whichever list is set.
	 */
	public LinkedList<Item> lstItem;
	public final LinkedList<Item> lstItemAdapter;
	private boolean isFirst = true;

	protected View vwLoading;

	public void setLoadingView(View loadingView) {
		vwLoading = loadingView;
		setLoadingVisible(View.GONE);
	}

	protected void setLoadingVisible(int visibility) {
		if (vwLoading != null) {
			vwLoading.setVisibility(visibility);
		}
	}

	/* 图片加载器，数据由handler提供 */
	private static final LoaderImageAsync loaderImage = new LoaderImageAsync();
	private static final String TAG = DataLoaderEx.class.getSimpleName();

	public DataLoaderEx(DataLoaderHandler data_handler, Handler ui_handler, AdapterHandler handler) {
		mDataHandler = data_handler;
		mHandler = ui_handler;
		lstItem = new LinkedList<Item>();
		lstItemAdapter = new LinkedList<Item>();
		adapter = new Adapter(handler, lstItemAdapter);

	}

	public void clearImage(String url) {
		loaderImage.clearDrawable(url);
	}

	public void loadImage(final String url, final ImageView vw) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				loadImageSync(url, vw);
			}
		});
		thread.start();

	}

	public void loadImageSync(final String url, final ImageView vw) {
		if (vw == null || url == null || url.trim().length() == 0) {
			return;
		}

		LoaderImageAsync.ImageCallback callback = new LoaderImageAsync.ImageCallback() {

			public void imageLoaded(Drawable imageDrawable) {
				vw.setImageDrawable(imageDrawable);
			}
		};
		// 先从缓存中读取，若成功则直接返回
		final Drawable cacheImage = loaderImage.loadDrawable(url, callback);
		if (cacheImage != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					vw.setImageDrawable(cacheImage);
				}
			});
		}
	}

	/**
	 * Static pool of eight threads shared by every DataLoaderEx.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(8);

	public void loadData(final String... arg) {
		setLoadingVisible(View.VISIBLE);

		executorService.submit(new Runnable() {

			public void run() {
				try {
					final int ret = mDataHandler.loadItem(arg);

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							setLoadingVisible(View.GONE);
							if (ret == 0 || ret == 1) {
								String[] strings_arg = new String[arg.length + 1];
								for (int i = 0; i < arg.length; ++i)
									strings_arg[i] = arg[i];
								// The code is passed on as the extra last argument, so {"p"} with
								// ret 0 becomes {"p","0"}.
								strings_arg[strings_arg.length - 1] = "" + ret;

								onLoadData(strings_arg);
								mDataHandler.onLoadData(strings_arg);
							}

						}

					});
				} catch (Exception e) {
					e.printStackTrace();
					MyLog.e("Data", "Exception:" + e.toString());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							setLoadingVisible(View.GONE);
						}
					});
					throw new RuntimeException(e);
				}
			}
		});

	}

	/* 控件控制获取数据 */
	public int loadItem(String... arg) {
		return 0;
	}

	public void onLoadData(String... arg) {
		if (lstItem != null && lstItemAdapter != null && adapter != null) {
			// Appends without clearing, so if lstItem still holds the same 10 items, two loads
			// leave 20 rows.
			lstItemAdapter.addAll(lstItem);
			adapter.notifyDataSetChanged();
		}
	}

	;

	public boolean isListEmpty() {
		return adapter.getCount() == 0 ? true : false;
	}

	public void clearPage() {
		if (lstItemAdapter != null) {
			lstItemAdapter.clear();
		}
	}

	/**
	 * Refills only when the page is empty, so after clearPage it restores lstItem once, and later
	 * calls do nothing until the next clear.
	 */
	public void restorePage() {
		if (lstItemAdapter != null && lstItemAdapter.size() == 0) {
			lstItemAdapter.addAll(lstItem);
		}
	}

	;

}
