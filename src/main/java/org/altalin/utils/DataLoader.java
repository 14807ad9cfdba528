/*
 * Runs a data load on a shared background pool and reports the result on the UI thread, with
 * helpers that fetch images through a shared LoaderImageAsync. loadData shows the loading view and
 * calls the handler's loadItem off the main thread. It then posts back to hide the view and, for
 * results 0 and 1, calls onLoadData here and then on the handler. The Handler passed in must be
 * bound to the UI thread, since the loading view and the result callbacks are posted to it.
 */
package org.altalin.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belroria.lutu.imp.DataLoaderHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataLoader{
    final DataLoaderHandler mDataHandler;
    private final Handler mHandler;
	
	protected View vwLoading;
	
	
	public void setLoadingView(View loadingView){
		vwLoading = loadingView;
		setLoadingVisible(View.GONE);
	}
	
	protected void setLoadingVisible(int visibility){
		if(vwLoading!=null){
			vwLoading.setVisibility(visibility);
		}
	}
	
	/* 图片加载器，数据由handler提供 */
    private static final LoaderImageAsync loaderImage = new LoaderImageAsync();
    private static final String TAG = DataLoader.class.getSimpleName();
    
    public DataLoader(DataLoaderHandler data_handler,Handler ui_handler) {
    	mDataHandler=data_handler;
    	mHandler=ui_handler;
	}
	
    public void clearImage(String url){
    	loaderImage.clearDrawable(url);
    }
    
	/**
	 * Runs loadImageSync on a new thread each call, so the cache lookup does not block the caller.
	 */
	public void loadImage(final String url,final ImageView vw){
	    Thread thread = new Thread(new Runnable() {
	    	
			@Override
			public void run() {
				loadImageSync(url, vw);
				}
			});
	    thread.start();
	}

	public void loadImageSync(final String url,final ImageView vw){
		if(vw==null||url==null||url.trim().length()==0){
			return;
		}
		
		LoaderImageAsync.ImageCallback callback = new LoaderImageAsync.ImageCallback() {

            public void imageLoaded(Drawable imageDrawable) {
            	// Runs on the thread of LoaderImageAsync's own Handler after a download, not
            	// through mHandler.
            	vw.setImageDrawable(imageDrawable);
            }
        };
        // 先从缓存中读取，若成功则直接返回
        final Drawable cacheImage=loaderImage.loadDrawable(url, callback);
        if(cacheImage!=null){
        	mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					vw.setImageDrawable(cacheImage);
				}
			});
        }
	}
	
	/**
	 * Static, so all DataLoader instances share these four threads and at most four loads run at
	 * once.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(4);
    public void loadData(final String... arg){
    	// Hidden again in the posted result, or in a posted hide if loadItem throws.
    	setLoadingVisible(View.VISIBLE);
    	
        executorService.submit(new Runnable() {

            public void run() {
            	try {
            		final int ret=mDataHandler.loadItem(arg);
            		
                	mHandler.post(new Runnable() {

        				@Override
        				public void run() {
        					setLoadingVisible(View.GONE);
        					if (ret == 0 || ret == 1) {
            					// The result code is appended as text: args {"a","b"} with ret 1
            					// become {"a","b","1"}.
            					String[] strings_arg=new String[arg.length+1];
        	                	for(int i=0;i<arg.length;++i)
        	                		strings_arg[i]=arg[i];
        	                	strings_arg[strings_arg.length-1]=""+ret;
        	                	
        	                	onLoadData(strings_arg);
        	                	mDataHandler.onLoadData(strings_arg);
        					}
        					
        				}
        			
            		});
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							setLoadingVisible(View.GONE);
						}
					});
					// Rethrown from a task given to submit, so it is held in the discarded Future
					// rather than reaching the caller.
					throw new RuntimeException(e);
				}
            }
        });
    	
    }

    /* 控件控制获取数据 */
    public int loadItem(String... arg){
    	return 0;
    }
    
    public void onLoadData(String... arg){};

}
