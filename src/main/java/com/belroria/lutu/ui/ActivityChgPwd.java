/*
 * Change-password screen. onOK checks the three password fields locally, then asks DataLoader to
 * run "changepwd" with the current user id, the old password and the new password. The loader
 * calls loadItem, which sends these as a JSON parameter through ServerHelper.getAPI and stores the
 * parsed reply in jsChgPwd. It then calls onLoadData, which reads that same field. On result 0 the
 * screen sets RESULT_OK and finishes; otherwise it shows the server's msg. jsChgPwd is the only
 * state passed between the two callbacks, so onLoadData sees whatever loadItem stored last.
 */
package com.belroria.lutu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.imp.DataLoaderHandler;

import java.util.HashMap;
import java.util.Map;

import org.altalin.utils.DataLoader;
import org.altalin.utils.ServerHelper;
import org.altalin.utils.UIHelper;
import org.altalin.widget.GActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChgPwd extends GActivity implements DataLoaderHandler {
    /**
     * Created with this Activity as its DataLoaderHandler, so loadData leads back to loadItem and
     * onLoadData here; its loading view is the layoutLoading element.
     */
    private DataLoader mDataLoader;
    private JSONObject jsChgPwd;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_chgpwd);

        mDataLoader = new DataLoader(this, new Handler());
        mDataLoader.setLoadingView(findViewById(R.id.layoutLoading));

        setViewOnClickListener(R.id.buttonOK);
        super.initLayout(savedInstanceState);
    }

    @Override
    public void onClick(View vw) {
        super.onClick(vw);
        switch (vw.getId()) {
            case R.id.buttonOK:
                onOK();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: empty old password, empty new password, empty confirmation, then
     * mismatch. The first failure shows a toast and stops. compareTo is case-sensitive, so "abc"
     * against "abC" gives tip_nosamepwd.
     */
    void onOK() {
        String orgpwd = ((EditText) findViewById(R.id.EditTextOrgPwd)).getText().toString();
        if (orgpwd.length() == 0) {
            UIHelper.Toast(mContext, R.string.tip_emptypassword);
        } else {
            String pwd1 = ((EditText) findViewById(R.id.EditTextNewPwd)).getText().toString();
            String pwd2 = ((EditText) findViewById(R.id.EditTextNewPwdAgain)).getText().toString();
            if (pwd1.length() == 0) {
                UIHelper.Toast(mContext, R.string.tip_emptypassword);
            } else if (pwd2.length() == 0) {
                UIHelper.Toast(mContext, R.string.tip_emptypassword);
            } else if (pwd1.compareTo(pwd2) != 0) {
                UIHelper.Toast(mContext, R.string.tip_nosamepwd);
            } else {
                // The argument order must match the indexes loadItem reads: api, userid, old
                // password, new password.
                mDataLoader.loadData("changepwd", Deeper.getInstance().mUser.getUserid(), orgpwd, pwd1);
            }
        }
    }

    @Override
    public int loadItem(String... arg) {
        // Reads four positional arguments; a call with fewer than four throws
        // ArrayIndexOutOfBoundsException.
        String api = arg[0];
        String userid = arg[1];
        String oldpwd = arg[2];
        String newpwd = arg[3];

        Map<String, String> mapArg = new HashMap<String, String>();
        mapArg.put("userid", userid);
        mapArg.put("oldpwd", oldpwd);
        mapArg.put("newpwd", newpwd);
        String param = ServerHelper.genParamJson(mapArg);
        // The raw reply is logged under the "Login" tag before parsing.
        String result = ServerHelper.getAPI(api, param, 9003);
        Log.i("Login", String.valueOf(result));
        jsChgPwd = ServerHelper.getJson(result);
        // Returns 0 whatever the server said; success or failure is decided only in onLoadData
        // from jsChgPwd.
        return 0;
    }

    @Override
    public void onLoadData(String... arg) {
        parseJsonChgPwd(jsChgPwd);
    }

    void parseJsonChgPwd(JSONObject json) {
        // A null reply gives the err_json toast and leaves the screen open.
        if (json == null) {
            UIHelper.Toast(this, R.string.err_json);
        } else {
            try {
                // A missing "result" or "msg" key throws JSONException, which is only printed, so
                // the user sees no toast in that case.
                int result = json.getInt("result");
                if (result == 0) {
                    UIHelper.Toast(this, R.string.info_suc_chgpwd);
                    this.setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    String msg = json.getString("msg");
                    UIHelper.Toast(this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


}
