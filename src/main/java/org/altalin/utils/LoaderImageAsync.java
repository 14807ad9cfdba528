/*
 * Downloads images by URL on an eight-thread pool and keeps them in a URL-keyed cache of soft
 * references, so memory pressure can drop them. loadDrawable returns a cached drawable at once, or
 * returns null and later delivers the download through the callback on the Handler's thread.
 * Callbacks queued in callbackCache for the same URL are delivered along with it. clearDrawable
 * drops one entry so the next request downloads again.
 */
package org.altalin.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片资源
 * 
 */
public class LoaderImageAsync {
	
	public final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public final Map<String, LinkedList<ImageCallback>> callbackCache = new HashMap<String, LinkedList<ImageCallback>>();
	
	private final ExecutorService executorService = Executors.newFixedThreadPool(8);
	/**
	 * Bound to the looper of the thread that creates this loader, which is where every callback
	 * runs.
	 */
	private final Handler handler = new Handler();


	public void clearDrawable(String imageUrl){
		if(imageCache.containsKey(imageUrl)){
			// 释放SoftReference
			SoftReference<Drawable> softReference=imageCache.remove(imageUrl);
			if(softReference!=null){
				softReference.clear();
			}
		}
	}
	
	
	/**
	 * 异步加载图片资源：先从内存中寻找，如果没找到则再启动异步线程加载
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				// A reference whose drawable was collected falls through to a new download.
				if (softReference!=null && softReference.get() != null) {
					return softReference.get();
				}else{
					// A URL mapped to null has its callback queued and starts no new download; the
					// queue is drained after the next finished download of that URL.
					if(softReference==null){
						synchronized (callbackCache) {
							if(!callbackCache.containsKey(imageUrl)){
								callbackCache.put(imageUrl, new LinkedList<LoaderImageAsync.ImageCallback>());
							}
							callbackCache.get(imageUrl).add(callback);
						}
						return null;
					}
				}
				
			}
		}
		executorService.submit(new Runnable() {
			public void run() {
				try {
					synchronized (imageCache) {
						// The whole put-null, download and store sequence holds the imageCache
						// lock, so other loadDrawable calls wait until it ends.
						imageCache.put(imageUrl,null);
						final Drawable drawable = loadImageFromUrl(imageUrl);
						imageCache.put(imageUrl,new SoftReference<Drawable>(drawable));
						handler.post(new Runnable() {
							public void run() {
								callback.imageLoaded(drawable);
								
								final LinkedList<ImageCallback> lst;
								synchronized (callbackCache) {
									// Removing the queue under its lock means each queued callback
									// runs once.
									lst=callbackCache.remove(imageUrl);
								}
								if(lst!=null) {
									for(ImageCallback callback_item:lst){
										callback_item.imageLoaded(drawable);	
									}
									lst.clear();
								}
							}
						});
					}
				} catch (Exception e) {
					// If the download fails, no callback runs and the URL is unmapped so a later
					// request downloads it again.
					synchronized (imageCache) {
						imageCache.remove(imageUrl);
					}
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}

	/**
	 * 异步加载图片资源
	 */
	public Drawable loadDrawableNoCache(final String imageUrl, final ImageCallback callback) {
		executorService.submit(new Runnable() {
			public void run() {
				try {
					final Drawable drawable = loadImageFromUrl(imageUrl);
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}
	

	/**
	 * Any open or decode error is rethrown unchecked, and the stream is closed either way.
	 */
	protected Drawable loadImageFromUrl(String imageUrl) {
		try {
			InputStream is = new URL(imageUrl).openStream();
			try {
				return Drawable.createFromStream(is, "image.png");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
}
