package com.belroria.lutu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.belroria.lutu.R;
import com.belroria.lutu.imp.Event;

import java.io.File;

import org.altalin.utils.UIHelper;
import org.altalin.widget.GActivity;

/**
 * First step of a traffic report: take a photo, pick one, or go on without. ActivityUploadDone
 * then gets the picture path as "file", or no extras at all when there is no picture. This screen
 * stays, so "continue" there comes back here for another report.
 */
public class ActivityUploadCamera extends GActivity {

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_ucamera);
		setViewOnClickListener(R.id.imageButtonTake);
		setViewOnClickListener(R.id.buttonDlgImgPhoto);
		setViewOnClickListener(R.id.ButtonSkip);
		// The camera and UIHelper write their pictures into this folder.
		new File(Environment.getExternalStorageDirectory() + "/Belroria/Lutu/").mkdirs();
		super.initLayout(savedInstanceState);
	}

	@Override
	public void onClick(View vw) {
		super.onClick(vw);
		switch (vw.getId()) {
		case R.id.imageButtonTake:
			UIHelper.getPicCamera(this);
			break;
		case R.id.buttonDlgImgPhoto:
			UIHelper.getPicLocal(this);
			break;
		case R.id.ButtonSkip:
			openUploadDone(null);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1007 is a picked picture, 1008 a photo; UIHelper scales either into a temporary file.
		if (resultCode == Activity.RESULT_OK && (requestCode == 1007 || requestCode == 1008)) {
			UIHelper.onGetPic(this, requestCode, data, new Event() {
				@Override
				public int onEvent(View vw, int code, Object arg) {
					openUploadDone((String) arg);
					return 0;
				}
			}, 640, 480);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openUploadDone(String file) {
		Intent intent = new Intent(this, ActivityUploadDone.class);
		if (file != null) {
			intent.putExtra("file", file);
		}
		startActivity(intent);
	}
}
