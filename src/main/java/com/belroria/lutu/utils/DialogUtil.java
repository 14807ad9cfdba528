/*
 * Builds three dialogs from app layouts: a two-button message whose taps go to one caller
 * listener, a screenshot preview read from the external cache folder, and an update offer that
 * opens the download link and can be made compulsory. Each builder only wires views and texts.
 */
package com.belroria.lutu.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.lutu.R;
import com.belroria.lutu.entity.CheckUpdate;

/**
 * The app's own dialogs. Each is returned unshown.
 */
public class DialogUtil {

	/**
	 * A message with two buttons, tv_cancel and tv_confirm, whose taps go to listener; the
	 * listener dismisses the dialog.
	 */
	public static AlertDialog customDialog(Context context, String message, String cancel, String confirm,
			View.OnClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
		((TextView) view.findViewById(R.id.tv_message)).setText(message);
		// Both buttons share the same listener, so the listener must tell them apart by view id
		// (tv_cancel or tv_confirm).
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvCancel.setText(cancel);
		tvCancel.setOnClickListener(listener);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
		tvConfirm.setText(confirm);
		tvConfirm.setOnClickListener(listener);
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view);
		return dialog;
	}

	/**
	 * The screenshot the caller has just saved as getExternalCacheDir()/screenshot_pic_name.
	 */
	public static Dialog screenShotDialog(Context context) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_screeshot);
		// The path is built from the cache folder and a string resource, so it must match where
		// the caller wrote the file; if the file is missing, decodeFile returns null and the image
		// view stays empty.
		String path = context.getExternalCacheDir() + "/" + context.getString(R.string.screenshot_pic_name);
		((ImageView) dialog.findViewById(R.id.iv_screenshot)).setImageBitmap(BitmapFactory.decodeFile(path));
		dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Offers the new version: confirm opens its download link. Update type 2 is compulsory: there
	 * is no cancel, and the dialog stays. listener, when given, also hears both taps.
	 */
	public static Dialog showCheckUpdateDialog(final Activity activity, final View.OnClickListener listener,
			final CheckUpdate checkUpdate) {
		// An updateType equal to UPDATE_TYPE_MUST makes the dialog compulsory: the back key can't
		// cancel it, cancel is hidden and confirm leaves it open.
		final boolean compulsory = checkUpdate.updateType == CheckUpdate.UPDATE_TYPE_MUST;
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.dialog_check_update);
		dialog.setCancelable(!compulsory);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(activity.getString(R.string.upgrade_title) + " " + checkUpdate.ver);
		((TextView) dialog.findViewById(R.id.tv_content)).setText(checkUpdate.getInfo());
		TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
		tvOk.setText(R.string.upgrade_confirm);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(checkUpdate.getUrl())));
				// A compulsory dialog stays up after the browser opens, so coming back to the app
				// still shows the offer.
				if (!compulsory)
					dialog.dismiss();
				// The listener runs after the link has opened, with the dialog still showing when
				// the update is compulsory.
				if (listener != null)
					listener.onClick(v);
			}
		});
		TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		tvCancel.setText(R.string.upgrade_cancel);
		// GONE rather than INVISIBLE, so the hidden cancel button takes no layout space.
		tvCancel.setVisibility(compulsory ? View.GONE : View.VISIBLE);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null)
					listener.onClick(v);
			}
		});
		return dialog;
	}
}
