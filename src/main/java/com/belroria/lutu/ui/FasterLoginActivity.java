/*
 * Logs in with a phone number and an SMS verification code. initLayout styles the agreement text
 * with colour spans and a link to ActivityEula, then wires the back, get-code and login buttons.
 * loadItem, given an api name as its first argument, calls the server and stores the parsed reply
 * in jsGetVerify or jsLogin. onLoadData, given the same name, hands that stored field to the
 * matching parse method, so it depends on loadItem having run first for that name. A login reply
 * with result 0 becomes the shared User's UserInfoEntity and the activity finishes with RESULT_OK;
 * back finishes with RESULT_CANCELED.
 */
package com.belroria.lutu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.UserInfoEntity;
import com.belroria.lutu.imp.DataLoaderHandler;

import java.util.HashMap;
import java.util.Map;

import org.altalin.utils.DataLoader;
import org.altalin.utils.ServerHelper;
import org.altalin.utils.UIHelper;
import org.altalin.widget.GActivity;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 快速加入
 */
public class FasterLoginActivity extends GActivity implements DataLoaderHandler {
    TextView tv_read;
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_faster_login);
        tv_read=(TextView) findViewById(R.id.tv_read);
        tv_read.setClickable(true);
        // The loader gets a Handler on the current thread and the layout's loading view.
        mDataLoader = new DataLoader(this,new Handler());
        mDataLoader.setLoadingView(findViewById(R.id.layoutLoading));

        String read = getResources().getString(R.string.faster_read);
        SpannableString ss = new SpannableString(read);
        // The spans split the text by its last seven characters. For a length of 20: hit colour
        // covers 0–13, blue covers 13–19 and hit colour covers 19–20. The string must have at
        // least seven characters or the offsets go negative.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hit_text_color)), 0,read.length() -7, 33);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_dark)), read.length() -7, read.length() - 1, 33);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hit_text_color)), read.length() - 1, read.length(), 33);
        // The clickable range is the same six characters that are coloured blue.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent= new Intent(FasterLoginActivity.this,ActivityEula.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                // Re-applies blue and removes the underline after super sets the default link
                // look.
                ds.setColor(getResources().getColor(R.color.blue_dark));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, read.length() -7, read.length() - 1, 33);
        tv_read.setText(ss);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
        // highlight hides the press colour.
        tv_read.setMovementMethod(LinkMovementMethod.getInstance());
        tv_read.setHighlightColor(getResources().getColor(android.R.color.transparent));
        setViewOnClickListener(R.id.btn_back);
        setViewOnClickListener(R.id.btn_verity);
        setViewOnClickListener(R.id.btn_login);
        // super.initLayout runs only after the views and listeners are set up.
        super.initLayout(savedInstanceState);
    }

    public void onClick(View vw) {
        super.onClick(vw);
        switch (vw.getId()) {
            case R.id.btn_back:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btn_verity: {
                onVerifyGet();
            }
            break;

            case R.id.btn_login: {
                String username = ((EditText) findViewById(R.id.editTextUsr)).getText().toString();
                // Only the length is checked: exactly 11 characters passes, whatever they are.
                if (username.length() != 11) {
                    UIHelper.Toast(this, R.string.tip_errphone);
                    return;
                }
                String verify_code = ((EditText) findViewById(R.id.editTextPwd)).getText().toString();
                // Extras follow the order loadItem reads them: arg[1] is the phone, arg[2] the
                // code.
                mDataLoader.loadData("sclogin", username, verify_code);
            }
            break;
        }
    }

    void onVerifyGet() {

        String phone = ((EditText) findViewById(R.id.editTextUsr)).getText().toString();
        // An empty number and a wrong-length number show different toasts.
        if (phone.length() == 0) {
            UIHelper.Toast(mContext, R.string.tip_emptyphone);
            return;
        }
        if (phone.length() != 11) {
            UIHelper.Toast(this, R.string.tip_errphone);
            return;
        }
        // The type parameter is sent as "3" for code requests.
        mDataLoader.loadData("verifycode", phone, "3");
    }

    /**
     * Written by loadItem and read by onLoadData. An unrecognised api leaves them unchanged, and a
     * failed parse leaves them null.
     */
    JSONObject jsGetVerify, jsLogin;

    /**
     * Returns 0 for every api name; unknown names make no request.
     */
    public int loadItem(String... arg) {
        String api = arg[0];
        if (api.compareTo("verifycode") == 0) {
            String phone = arg[1], type = arg[2];
            // Code requests send key=value strings through genParam. Login instead builds a map
            // with type 2 and Local.G_TOKEN and encodes it with genParamJsonX.
            String param = ServerHelper.genParam("mobile=" + phone, "type=" + type, "token=" + "token");
            String result = ServerHelper.getAPI("verifycode", param, 9002);
            jsGetVerify = ServerHelper.getJson(result);
        }else
        if (api.compareTo("sclogin") == 0) {
            String username = arg[1], verify_code = arg[2];
            Map<String, Object> mapArg = new HashMap<String, Object>();
            mapArg.put("username", username);
            mapArg.put("verify_code", verify_code);
            mapArg.put("type", 2);
            mapArg.put("token", Local.G_TOKEN);
            String param = ServerHelper.genParamJsonX(mapArg);

            String result = ServerHelper.getAPI(api, param, 9003);
            jsLogin = ServerHelper.getJson(result);
        }
        return 0;
    }

    public void onLoadData(String... arg) {
        String api = arg[0];
        if (api.compareTo("verifycode") == 0) {
            parseJsonVerity(jsGetVerify);
        }
        if (api.compareTo("sclogin") == 0) {
            parseJsonLogin(jsLogin);
        }
    }

    /**
     * Result 0 counts as success; otherwise the server's msg is shown. A missing field only prints
     * the JSONException, so no toast appears.
     */
    void parseJsonVerity(JSONObject json) {
        if (json == null) {
            UIHelper.Toast(this, R.string.err_json);
            return;
        }
        try {
            int result = json.getInt("result");
            if (result == 0)
                UIHelper.Toast(this, R.string.info_suc_verify);
            else {
                String msg = json.getString("msg");
                UIHelper.Toast(this, msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void parseJsonLogin(JSONObject json) {
        if (json == null) {
            UIHelper.Toast(this, R.string.err_json);
            return;
        }
        try {
            int result = json.getInt("result");
            if (result == 0) {
                // On success the whole reply is used to build the UserInfoEntity stored on the
                // shared User.
                Deeper.getInstance().mUser.setUserInfoEntity(new UserInfoEntity(json));
                setResult(RESULT_OK);
                finish();
            }
            else {
                String msg = json.getString("msg");
                UIHelper.Toast(this, msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private DataLoader mDataLoader;
}
