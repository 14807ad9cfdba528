/*
 * Shows the installed version and whether a newer one exists. On layout it formats the version
 * name from the package manager, sets the status text to its up-to-date message, and starts
 * CheckUpdateHttp with a Handler. If that Handler receives a CheckUpdate that needs updating, it
 * turns the text red, shows a toast and opens the upgrade dialog from DialogUtil. Tapping the
 * status text branches on mUpdateStatus to an Umeng update call or a toast. Tapping the user
 * button opens ActivityEula through Local.G_FRAG_MGR.
 */
package com.belroria.lutu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.lutu.R;
import com.belroria.lutu.asynctask.CheckUpdateHttp;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.CheckUpdate;
import com.belroria.lutu.utils.DialogUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.altalin.widget.GActivity;

public class ActivityAbout extends GActivity {

    /**
     * Begins with the up-to-date message; only the update Handler replaces it.
     */
    TextView tv_about_ver_if_latest;
    /**
     * Passed to UmengUpdateAgent.showUpdateDialog when mUpdateStatus is 0.
     */
    UpdateResponse mUpdateInfo = null;
    /**
     * Picks the branch in onClick; the initial -1 matches no case, so it reaches the default
     * branch, which calls UmengUpdateAgent.update.
     */
    int mUpdateStatus = -1;
    private Dialog appUpgradeDialog;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_about);
        setViewOnClickListener(R.id.buttonUserLix);

        TextView tvVersion = (TextView) findViewById(R.id.textViewAboutVer);
        tvVersion.setText(getVersion());
        tv_about_ver_if_latest = (TextView) findViewById(R.id.textViewAboutVerIfLatest);
        tv_about_ver_if_latest.setText("当前已是最新版本");
        // The Handler is bound to the looper of the thread that runs initLayout, so handleMessage
        // runs on that thread when it edits the TextView and shows the dialog.
        new CheckUpdateHttp(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is cast without a type check; a null result is skipped by the test below
                // and leaves the up-to-date text in place.
                CheckUpdate checkUpdate = (CheckUpdate) msg.obj;
                if (checkUpdate != null && checkUpdate.isNeedToUpdate()) {
                    tv_about_ver_if_latest.setText("发现新版本");
                    tv_about_ver_if_latest.setTextColor(Color.RED);
                    Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                    // The dialog is kept in a field as well as shown, so the Activity holds a
                    // reference to it.
                    appUpgradeDialog = DialogUtil.showCheckUpdateDialog(ActivityAbout.this, null, checkUpdate);
                    appUpgradeDialog.show();
                }
            }
        });
        // Routes taps on the status text to this Activity's onClick, where the mUpdateStatus
        // switch handles them.
        findViewById(R.id.textViewAboutVerIfLatest).setOnClickListener(this);
        super.initLayout(savedInstanceState);
    }

    @Override
    public void onClick(View vw) {
        super.onClick(vw);
        switch (vw.getId()) {
            case R.id.buttonUserLix:
                Local.G_FRAG_MGR.onNewActivity((Activity) mContext, ActivityEula.class, 0);
                break;
            case R.id.textViewAboutVerIfLatest:
                switch (mUpdateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(ActivityAbout.this, mUpdateInfo);
                        break;
                    case 1: // has no update
                        Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 2: // none wifi
                        Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        UmengUpdateAgent.update(ActivityAbout.this);
                        break;
                    default:
                        UmengUpdateAgent.update(ActivityAbout.this);
                        break;
                }
                break;
        }
    }

    /**
     * Formats the installed versionName into format_about_version; any exception, such as the
     * package not being found, falls back to "?.??".
     */
    String getVersion() {
        String versionName = null;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
            return this.getString(R.string.format_about_version, versionName);
        } catch (Exception e) {
            e.printStackTrace();
            return this.getString(R.string.format_about_version, "?.??");
        }
    }

}
