/*
 * A settings screen where each option row is routed through one click handler in this activity.
 * Rows for profile, feedback, about and offline maps open other activities through
 * Local.G_FRAG_MGR. The screen loads the user's avatar, and hides logout for users who are not
 * logged in. The video-over-wifi checkbox mirrors and stores the user's preference. Logout is a
 * two-step flow: the logout button opens a confirmation popup, and that popup's OK and Cancel
 * buttons are sent back into the same onClick, which dismisses it and optionally logs out.
 */
package com.belroria.lutu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.UserInfoEntity;

import java.io.File;

import org.altalin.utils.DataCleanManager;
import org.altalin.utils.UIHelper;
import org.altalin.widget.GActivity;

public class ActivityOption extends GActivity {


	@Override
	public void initLayout(Bundle savedInstanceState) {
		// The content view must be set first, because every findViewById below looks up views in
		// this inflated layout.
		setContentView(R.layout.fragment_option);

		setViewOnClickListener(R.id.RelativeLayoutPerson);
		setViewOnClickListener(R.id.buttonLogout);
		setViewOnClickListener(R.id.LinearLayoutClearCache);
		setViewOnClickListener(R.id.RelativeLayouVideoWifi);
		setViewOnClickListener(R.id.RelativeLayoutInviteShare);
		setViewOnClickListener(R.id.RelativeLayoutFeedback);
		setViewOnClickListener(R.id.RelativeLayoutAbout);
		setViewOnClickListener(R.id.rl_offline_map);

		// user avatar
		UserInfoEntity userInfoEntity = Deeper.getInstance().mUser.getUserInfoEntity();
		// When no user info is stored, head stays null and that null is what the image loader
		// receives.
		String head = userInfoEntity == null ? null : userInfoEntity.head;

		ImageLoader.getInstance().displayImage(head,
				(ImageView) findViewById(R.id.imageViewHead));

		// Because the button is hidden for guests, the buttonLogout case in onClick is only
		// reached by a logged-in user.
		if (!Deeper.getInstance().mUser.isLogin())
			findViewById(R.id.buttonLogout).setVisibility(View.GONE);

		// video wifi
		CheckBox cb = (CheckBox) findViewById(R.id.checkBoxVideoWifi);
		cb.setChecked(Deeper.getInstance().mUser.isOpenInWifi());
		// The listener is attached after setChecked, so the initial value is not written back.
		// Only later toggles reach setOpenInWifi.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton cb, boolean check) {
				Deeper.getInstance().mUser.setOpenInWifi(check, ActivityOption.this);
			}
		});
		// The checkbox is kept in a field so a click anywhere on its row can toggle it as well.
		cbVideoWifi = cb;

		super.initLayout(savedInstanceState);
	}

	private void showShare() {
	}

	@Override
	public void onClick(View vw) {
		super.onClick(vw);

		switch (vw.getId()) {
		case R.id.RelativeLayoutPerson:
			Local.G_FRAG_MGR.onNewActivity((Activity) mContext,
					ActivityPerson.class, 0);
			break;
		case R.id.buttonLogout:
			popMenuExit(vw);
			break;
		// These two ids live in the popup's content view and are registered in popMenuExit.
		// mPopCfmLogout is therefore already set whenever they fire.
		case R.id.buttonDlgOK:
			mPopCfmLogout.dismiss();
			onLogout();
			break;
		case R.id.buttonDlgCancel:
			mPopCfmLogout.dismiss();
			break;
		case R.id.LinearLayoutClearCache:
			clearCache();
			break;
		case R.id.RelativeLayouVideoWifi:
			// Flipping the box fires onCheckedChanged, so a row click stores the new value just as
			// a direct tap on the box does.
			cbVideoWifi.setChecked(!cbVideoWifi.isChecked());
			break;
		case R.id.RelativeLayoutInviteShare:
			showShare();
			break;
		case R.id.RelativeLayoutFeedback:
			Local.G_FRAG_MGR.onNewActivity((Activity) mContext,
					ActivitySuggest.class, 0);
			break;
		case R.id.RelativeLayoutAbout:
			Local.G_FRAG_MGR.onNewActivity((Activity) mContext,
					ActivityAbout.class, 0);
			break;
		case R.id.rl_offline_map:
			Local.G_FRAG_MGR.onNewActivity((Activity) mContext,
					DownLoadMapActivity.class, 0);
		}
	}

	// 清除缓存
	void clearCache() {
		String sDir = Environment.getExternalStorageDirectory()
				+ "/Belroria/Lutu/";
		File file = new File(sDir);
		// Files under the app's folder on external storage are deleted before the confirmation
		// alert is shown.
		DataCleanManager.deleteFilesByDirectory(file);
		UIHelper.AlterOK(this, null, R.string.tip_clearcache, R.string.app_name);
	}

	// 退出
	void onLogout() {
		// Logout is recorded by storing the logged-in user back with status 1, as on the "my" screen.
		UserInfoEntity userInfoEntity = Deeper.getInstance().mUser.getUserInfoEntity();
		userInfoEntity.status = 1;
		Deeper.getInstance().mUser.setUserInfoEntity(userInfoEntity);
		// The user is stored with the new status first, and only then does the app return to
		// MainActivity.
		Local.G_FRAG_MGR.onNewActivity((Activity) mContext, MainActivity.class,
				0);

	}

	/**
	 * A new popup is created on each logout click, and this field always holds the latest one so
	 * OK and Cancel can dismiss it.
	 */
	private PopupWindow mPopCfmLogout;
	private CheckBox cbVideoWifi;

	void popMenuExit(View parent) {
		mPopCfmLogout = UIHelper.popWindow(this, parent, R.layout.pop_exit);
		View vw = mPopCfmLogout.getContentView();
		// Listeners are registered on the popup's own view, so its button clicks arrive in this
		// activity's onClick.
		setViewOnClickListener(vw, R.id.buttonDlgOK);
		setViewOnClickListener(vw, R.id.buttonDlgCancel);
	}
}
