/*
 * Builds the user's settings screen from the shared user object in Deeper and wires each row to
 * onClick, which either opens another activity through Local.G_FRAG_MGR or acts in place. The
 * name, avatar and logout button are refreshed by updateUsrInfo on setup, on every resume and
 * after the personal-center login round trip with request code 1015. Logout goes through a confirm
 * popup, so popMenuExit must run before onClick can handle its OK and Cancel buttons, because both
 * dismiss the popup it stores. A city picked on the city screen (request and result 1009) is
 * passed back to this activity's caller, and this screen then closes.
 */
package com.belroria.lutu.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.entity.UserInfoEntity;

import java.io.File;

import org.altalin.utils.DataCleanManager;
import org.altalin.utils.UIHelper;
import org.altalin.widget.GActivity;

public class ActivityMyLutu extends GActivity 
{
	private User user;
	private UserInfoEntity userInfoEntity;
	private TextView tvNowCity;

	private String TAG = "ActivityMyLutu";
	private CheckBox cbVideoWifi;

	private PopupWindow mPopCfmLogout;
	private DisplayImageOptions options;
	
	@Override	
	public void initLayout(Bundle savedInstanceState)
	{
		setContentView(R.layout.fragment_mylutu);
		
		user = Deeper.getInstance().mUser;

		// Failed loads show image_error, and loaded images are cached in memory and on disc;
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap
		// memory for avatars.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_error)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		//Show the currently selected city
		tvNowCity   =(TextView)findViewById(R.id.tv_now_city);		
		tvNowCity.setText(user.getSelectedCity());

		//Personal Center
		setViewOnClickListener(R.id.ll_person);

		//My Shares
		setViewOnClickListener(R.id.rl_my_share);
		
		//Select City
		setViewOnClickListener(R.id.rl_select_city);		
	
		//Offline Map
		setViewOnClickListener(R.id.rl_offline_map);
		
		//wifi setting
		setViewOnClickListener(R.id.RelativeLayouVideoWifi);
		CheckBox cb =(CheckBox)findViewById(R.id.checkBoxVideoWifi);
		cb.setChecked(user.isOpenInWifi());
		// Every change saves the wifi flag through the user with the context, including changes
		// made from code when the row itself is clicked.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{			
			@Override
			public void onCheckedChanged(CompoundButton cb , boolean check)
			{
				user.setOpenInWifi(check, mContext);
			}
		});
		cbVideoWifi=cb;
		
		//ClearCache
		setViewOnClickListener(R.id.LinearLayoutClearCache);		
		
		//Feedback
		setViewOnClickListener(R.id.RelativeLayoutFeedback);		
		
		//About
		setViewOnClickListener(R.id.RelativeLayoutAbout);		

		setViewOnClickListener(R.id.buttonLogout);
		
		// A logged-out user never sees the logout button; updateUsrInfo shows it again once a nick
		// is present.
		if (user.isLogin()) 
			updateUsrInfo();
		else
			findViewById(R.id.buttonLogout).setVisibility(View.GONE);
		super.initLayout(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		if (user.isLogin()) 
			updateUsrInfo();
		super.onResume();
	}
	
	@Override
	public void onClick(View vw) 
	{
		super.onClick(vw);
		
		switch (vw.getId())
		{
		case R.id.ll_person:
			// When logged out, hintLogin starts login with 1015 and the person screen is not
			// opened; onActivityResult then refreshes the header for 1015 whatever the result
			// code.
			if (hintLogin(1015))
				Local.G_FRAG_MGR.onNewActivity((Activity)mContext, ActivityPerson.class,1);  
			break;
		case R.id.rl_my_share:
			if (hintLogin(1002))
				Local.G_FRAG_MGR.onNewActivity((Activity)mContext, ActivityInfo.class,1); 
			break;
		case R.id.rl_select_city:
			//Jump to the Select City interface			
			Local.G_FRAG_MGR.onNewActivity((Activity)mContext, ActivityCity.class, 1009); 
			break;	
		case R.id.rl_offline_map:
			Local.G_FRAG_MGR.onNewActivity((Activity)mContext, DownLoadMapActivity.class,0);
			break;		
		case R.id.RelativeLayouVideoWifi:
			// Flipping the box from code fires the listener set in initLayout, so tapping the row
			// and tapping the box both go through the same save.
			cbVideoWifi.setChecked(!cbVideoWifi.isChecked());
			break;			
		case R.id.LinearLayoutClearCache:
			clearCache();
			break;
		case R.id.RelativeLayoutFeedback:
			Local.G_FRAG_MGR.onNewActivity((Activity)mContext, ActivitySuggest.class,0);
			break;
		case R.id.RelativeLayoutAbout:
			Local.G_FRAG_MGR.onNewActivity((Activity)mContext, ActivityAbout.class,0);
			break;
		case R.id.buttonLogout:
			popMenuExit(vw);
			break;
		case R.id.buttonDlgOK:
			mPopCfmLogout.dismiss();
			// Logout is recorded by setting status 1 on the entity last read by updateUsrInfo and
			// writing it back through the user; the header is then reset to the guest text and
			// icon on this screen only.
			userInfoEntity.status = 1;
			user.setUserInfoEntity(userInfoEntity);
			((TextView) findViewById(R.id.textViewName)).setText("登录/注册");
			((ImageView) findViewById(R.id.imageViewHead)).setImageResource(R.drawable.ic_guest);
			findViewById(R.id.buttonLogout).setVisibility(View.GONE);
			break;
			
		case R.id.buttonDlgCancel:
			mPopCfmLogout.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clear cache
	 */
	void clearCache(){
		// Files under the app folder on external storage are removed first, then the image
		// loader's memory and disk caches, and only then is the confirmation shown.
		String sDir=Environment.getExternalStorageDirectory()+"/Belroria/Lutu/";
		File file=new File(sDir);		
		DataCleanManager.deleteFilesByDirectory(file);	
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		UIHelper.AlterOK(this,null,R.string.tip_clearcache,R.string.app_name);
	}
	
	void popMenuExit(View parent)
	{
		mPopCfmLogout = UIHelper.popWindow(this,parent,R.layout.pop_exit);
		View vw = mPopCfmLogout.getContentView();

		setViewOnClickListener(vw,R.id.buttonDlgOK);    
		setViewOnClickListener(vw,R.id.buttonDlgCancel);
	}

	/**
	 * Returns true when logged in; otherwise starts the login screen with the caller's request
	 * code, so onActivityResult can tell which action asked for login, and returns false so the
	 * caller does not open its target.
	 */
	boolean hintLogin(int requestCode)
	{
		if (user.isLogin()) 
			return true;
		else
		{
			Local.G_FRAG_MGR.onNewActivity((Activity)mContext, ActivityLogin.class,requestCode);
			return false;
		}
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{   		
		// The city screen reports a pick by returning result 1009; its data, when present, is
		// forwarded as this activity's own result, and the activity finishes even when no data
		// came back.
		if (requestCode == 1009 && resultCode == 1009) 
		{ 
			if (data != null)
				setResult(1009, data);
            finish();			
		}
		if (requestCode == 1013)
			finish();
		if (requestCode == 1015)
			updateUsrInfo();

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	void updateUsrInfo()
	{
		userInfoEntity = user.getUserInfoEntity();
		// A null entity leaves the header as it is; a null nick keeps the old name, and a null or
		// empty head URL keeps the current image.
		if (userInfoEntity != null)
		{
			if (userInfoEntity.nick!=null) {
				((TextView) findViewById(R.id.textViewName)).setText(userInfoEntity.nick);
				findViewById(R.id.buttonLogout).setVisibility(View.VISIBLE);
			}

			String head = userInfoEntity.head;
			if (head != null && head.length() > 0) {
				ImageLoader.getInstance().displayImage(head, ((ImageView) findViewById(R.id.imageViewHead)), options);
			}
		}
	}
}
