/*
 * Shows and edits the logged-in user's nick, sex and avatar, working on the UserInfoEntity taken
 * from Deeper's shared user. Each edit goes through DataLoader: loadData(api, ...) leads to
 * loadItem, which sends the request and stores the parsed JSON in a field for that API, and
 * onLoadData then reads that field, updates the entity and views, and writes the entity back to
 * the user. The avatar change is a chain: a camera or gallery result (1007 or 1008) gives a file
 * path, headmod_pre asks the server for an upload URL, and headmod posts the file to it. Each
 * popup field must be created by its popMenu method before onClick handles that popup's buttons.
 */
package com.belroria.lutu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.entity.UserInfoEntity;
import com.belroria.lutu.imp.DataLoaderHandler;
import com.belroria.lutu.imp.Event;
import com.belroria.lutu.utils.NumberUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.altalin.utils.DataLoader;
import org.altalin.utils.ServerHelper;
import org.altalin.utils.UIHelper;
import org.altalin.widget.GActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPerson extends GActivity implements DataLoaderHandler {
    private User user;
    private DataLoader mDataLoader;
    private UserInfoEntity userInfoEntity;

    private PopupWindow mPopSelHead;

    private PopupWindow mPopInputName;

    private PopupWindow mPopSelSex;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_person);

        setViewOnClickListener(R.id.RelativeLayoutHeader);

        setViewOnClickListener(R.id.RelativeLayoutSex);

        setViewOnClickListener(R.id.RelativeLayoutChgPwd);

        setViewOnClickListener(R.id.RelativeLayoutName);

        ((TextView) findViewById(R.id.textViewName)).setText("");
        ((TextView) findViewById(R.id.textViewSex)).setText("");

        // The loader calls back into this activity through DataLoaderHandler and is given the
        // layoutLoading view.
        mDataLoader = new DataLoader(this, new Handler());
        mDataLoader.setLoadingView(findViewById(R.id.layoutLoading));

        user = Deeper.getInstance().mUser;
        // The entity is read once here; every later edit changes this same object, and onLoadData
        // stores it back in the user.
        userInfoEntity = user.getUserInfoEntity();
        updateUsrInfo();
        super.initLayout(savedInstanceState);
    }


    /**
     * Sex 0 shows male and any other value female; with no head URL the method returns before
     * loading an image, and any exception, such as a null entity, is printed and the remaining
     * views are skipped.
     */
    void updateUsrInfo() {
        try {

            ((TextView) findViewById(R.id.textViewName)).setText(userInfoEntity.nick);

            int sex = userInfoEntity.sex;
            if (sex == 0) {
                ((TextView) findViewById(R.id.textViewSex)).setText(R.string.sex_male);
            } else {
                ((TextView) findViewById(R.id.textViewSex)).setText(R.string.sex_female);
            }

            String head = userInfoEntity.head;
            if (head == null || head.isEmpty()) {
                return;
            }
            mDataLoader.loadImage(head, (ImageView) findViewById(R.id.imageViewHead));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View vw) {
        super.onClick(vw);
        switch (vw.getId()) {
            // layout_body is the name popup's background, so tapping outside the text field closes
            // the popup without saving.
            case R.id.layout_body:
                mPopInputName.dismiss();
                break;
            case R.id.RelativeLayoutHeader:
                popMenuHeader(vw);
                break;

            case R.id.RelativeLayoutName:
                popMenuInputName(vw);
                break;

            case R.id.RelativeLayoutSex:
                popMenuSex(vw);
                break;

            case R.id.RelativeLayoutChgPwd:
                Local.G_FRAG_MGR.onNewActivity((Activity) mContext, ActivityChgPwd.class, 0);
                break;

            case R.id.buttonDlgImgCamera:
                mPopSelHead.dismiss();
                UIHelper.getPicCamera(this);
                break;
            case R.id.buttonDlgImgPhoto:
                mPopSelHead.dismiss();
                UIHelper.getPicLocal(this);
                break;
            case R.id.buttonDlgImgCancel:
                mPopSelHead.dismiss();
                break;

            case R.id.layout_body_sex:
                mPopSelSex.dismiss();
                break;
            case R.id.buttonDlgMale:
                mPopSelSex.dismiss();
                // Sex is sent as the string "0" or "1", matching the 0-is-male rule in
                // updateUsrInfo; onLoadData turns it back into an int.
                onChangeMale("0");
                break;

            case R.id.buttonDlgFeMale:
                mPopSelSex.dismiss();
                onChangeMale("1");
                break;
            default:
                break;
        }
    }

    void popMenuSex(View parent) {
        mPopSelSex = UIHelper.popWindow(this, parent, R.layout.pop_sex);
        View vw = mPopSelSex.getContentView();

        setViewOnClickListener(vw, R.id.layout_body_sex);
        setViewOnClickListener(vw, R.id.buttonDlgMale);
        setViewOnClickListener(vw, R.id.buttonDlgFeMale);
    }

    void popMenuHeader(View parent) {
        mPopSelHead = UIHelper.popWindow(this, parent, R.layout.pop_sel_image);
        View vw = mPopSelHead.getContentView();

        setViewOnClickListener(vw, R.id.buttonDlgImgCamera);
        setViewOnClickListener(vw, R.id.buttonDlgImgPhoto);
        setViewOnClickListener(vw, R.id.buttonDlgImgCancel);
    }


    void popMenuInputName(View parent) {
        mPopInputName = UIHelper.popWindow(this, parent, R.layout.pop_input_name);
        View vw = mPopInputName.getContentView();

        //Pop-up soft keyboard
        final EditText editInput = (EditText) vw.findViewById(R.id.editTextDlgName);
        InputMethodManager imm = (InputMethodManager) editInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editInput, 2);
        imm.toggleSoftInput(0, 2);

        vw.findViewById(R.id.layout_body).setOnClickListener(this);

        editInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View vw, int keyCode, KeyEvent event) {
                // Only the Enter key-down submits; the text is sent as typed, even when empty, and
                // other keys return false so the field still receives typing.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String name = editInput.getText().toString();
                    onChangeName(name);
                    mPopInputName.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    void onChangeName(String name) {
        mDataLoader.loadData("usermod", "nick", name);
    }

    void onChangeMale(String sex) {
        mDataLoader.loadData("usermod", "sex", sex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful camera or gallery results (1007, 1008) start the avatar upload;
        // UIHelper.onGetPic is given 160, 160 and a callback that receives a file path.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 1007 || requestCode == 1008)) {

            Event callback = new Event() {

                @Override
                public int onEvent(View vw, int code, Object arg) {
                    String path = (String) arg;
                    // With these arguments arg[1] is "head" and arg[2] is the path; loadItem
                    // ignores both for this API, while onLoadData reads arg[2] to carry the path
                    // to the upload step.
                    mDataLoader.loadData("headmod_pre", "head", path);
                    return 0;
                }
            };
            UIHelper.onGetPic(this, requestCode, data, callback, 160, 160);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    InputMethodManager imm = null;

    private JSONObject jsUsrMod;
    private JSONObject jsHeadModPre;
    private JSONObject jsHeadMod;

    /**
     * The API name in arg[0] picks the request, and a name that matches none of them does nothing;
     * for usermod, arg[1] is the field to change and arg[2] the new value, sent with the userid
     * through getAPI with 9003, and the result is always 0.
     */
    @Override
    public int loadItem(String... arg) {
        String api = arg[0];
        if (api.compareTo("usermod") == 0) {
            String method = arg[1];
            String value = arg[2];
            Map<String, String> mapArg = new HashMap<String, String>();
            mapArg.put("userid", userInfoEntity.userid);
            mapArg.put("method", method);
            mapArg.put("value", value);
            String param = ServerHelper.genParamJson(mapArg);
            String result = ServerHelper.getAPI(api, param, 9003);
            Log.i("Login", String.valueOf(result));
            // When getJson yields null, the matching parse method shows err_json instead of a
            // server message.
            jsUsrMod = ServerHelper.getJson(result);
        } else if (api.compareTo("headmod_pre") == 0) {
            // The pre-upload request sends userid, stype 12 and a token to GSVROOT, and a success
            // reply is expected to carry uploadurl.
            Map<String, Object> mapArg = new HashMap<String, Object>();
            mapArg.put("userid", userInfoEntity.userid);
            mapArg.put("stype", 12);
            mapArg.put("token", "token");
            String param = ServerHelper.genParamJsonX(mapArg);
            Log.i("param", param);
            String result = ServerHelper.sendPost(ServerHelper.GSVROOT, param);
            Log.i("Login", String.valueOf(result));
            jsHeadModPre = ServerHelper.getJson(result);
        } else if (api.compareTo("headmod") == 0) {
            // Here arg[1] is the upload URL from headmod_pre and arg[2] the local image path;
            // userid and the file's MD5 go as form fields and the image as the "file" part, while
            // param is built only for the log line.
            String url = arg[1];
            String path = arg[2];
            File file = new File(path);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", userInfoEntity.userid);
            params.put("file_md5", ServerHelper.getFileMD5(file));
            Map<String, File> files = new HashMap<String, File>();
            files.put("file", file);
            String param = ServerHelper.genParamJson(params);
            Log.i("param", param);
            String result = ServerHelper.postFormStr(url, params, files);
            Log.i("Login", String.valueOf(result));
            jsHeadMod = ServerHelper.getJson(result);
        }
        return 0;
    }

    @Override
    public void onLoadData(String... arg) {
        String api = arg[0];
        // The nick or sex is changed locally only after the server returns result 0, so a rejected
        // edit leaves the entity and the screen unchanged.
        if (api.compareTo("usermod") == 0) {
            if (parseJsonUsrMod(jsUsrMod)) {
                String method = arg[1];
                String value = arg[2];
                if (method.compareTo("nick") == 0) {
                    userInfoEntity.nick = value;
                } else if (method.compareTo("sex") == 0) {
                    // The value is parsed back to an int, with 0 as the fallback argument.
                    userInfoEntity.sex = NumberUtil.parseInt(value, 0);
                }
                updateUsrInfo();
            }
        } else if (api.compareTo("headmod_pre") == 0) {
            // This step changes nothing locally; on success parseJsonHeadModPre starts the headmod
            // upload with the returned URL and the same path.
            String path = arg[2];
            parseJsonHeadModPre(jsHeadModPre, path);
        } else if (api.compareTo("headmod") == 0) {
            parseJsonHeadMod(jsHeadMod);
        }
        // Runs for every API, success or not, so an entity with no changes is written back as it
        // was.
        user.setUserInfoEntity(userInfoEntity);
    }

    /**
     * Returns true only for result 0; a server error shows its msg, a null reply shows err_json,
     * and a missing key is printed, and each of these returns false.
     */
    boolean parseJsonUsrMod(JSONObject json) {
        if (json == null) {
            UIHelper.Toast(this, R.string.err_json);
        } else {
            try {
                int result = json.getInt("result");
                if (result == 0) {
                    UIHelper.Toast(this, R.string.info_suc_usrmod);
                    return true;
                } else {
                    String msg = json.getString("msg");
                    UIHelper.Toast(this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    void parseJsonHeadModPre(JSONObject json, String path) {
        if (json == null) {
            UIHelper.Toast(this, R.string.err_json);
        } else {
            try {
                int result = json.getInt("result");
                if (result == 0) {
                    String url = json.getString("uploadurl");
                    // Starts the second step: arg[1] becomes the upload URL and arg[2] the image
                    // path in loadItem's headmod branch.
                    mDataLoader.loadData("headmod", url, path);
                } else {
                    String msg = json.getString("msg");
                    UIHelper.Toast(this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void parseJsonHeadMod(JSONObject json) {
        if (json == null) {
            UIHelper.Toast(this, R.string.err_json);
        } else {
            try {
                int result = json.getInt("result");
                if (result == 0) {
                    String head = json.getString("head");
                    // An empty head in the reply keeps the old avatar URL, yet the success toast
                    // and the refresh still run.
                    if (head != null && !head.isEmpty()) {
                        userInfoEntity.head = head;
                    }
                    UIHelper.Toast(this, R.string.info_suc_usrmod);
                    updateUsrInfo();
                } else {
                    String msg = json.getString("msg");
                    UIHelper.Toast(this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fills the name and sex views straight from a JSON object with nick and sex keys, using the
     * same 0-is-male rule; a missing key stops it after the views already set.
     */
    public void updateUsrInfo(JSONObject json) {
        try {
            String nick = json.getString("nick");
            ((TextView) findViewById(R.id.textViewName)).setText(nick);
            int sex = json.getInt("sex");
            if (sex == 0) {
                ((TextView) findViewById(R.id.textViewSex)).setText(R.string.sex_male);
            } else {
                ((TextView) findViewById(R.id.textViewSex)).setText(R.string.sex_female);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
