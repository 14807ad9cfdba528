/*
 * City picker screen. initLayout reads the city list from CityListDao and the shared User from
 * Deeper. It picks a prompt from the user's location state and lays the cities out as rows of
 * three buttons. Each button carries a Bundle in its tag. When the "change" extra is true (the
 * default), a tap goes to onSelectCity, which writes the choice into User and returns a "data"
 * bundle. Otherwise it returns the name, gps and code as plain extras. Every exit uses result code
 * 1009. isInit marks a failed location: the back button is hidden and the back key needs a double
 * press.
 */
package com.belroria.lutu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.entity.CityListEntity;
import com.belroria.lutu.entity.User;

import java.util.List;

import org.altalin.widget.GActivity;

public class ActivityCity extends GActivity {
    private User user;
    private ImageButton imageButtonBack;
    /**
     * Loaded once in initLayout; setButtonByPos indexes it by grid position.
     */
    private List<CityListEntity> changeCityEntities;
    /**
     * Comes from the "change" extra, default true; chooses between updating User and only
     * returning the pick.
     */
    private boolean isChange;
    /**
     * True only when neither the center coordinates nor the GPS city are known; sent to the caller
     * as "init" and switches the back-key behaviour.
     */
    private boolean isInit;
    private TextView tv_prompt;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_city);
        imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
        tv_prompt = (TextView) findViewById(R.id.textView2);
        changeCityEntities = CityListDao.getCityList();
        user = Deeper.getInstance().mUser;
        Bundle dt_bundle = getIntent().getExtras();
        isChange = getIntent().getBooleanExtra("change", true);
        // getExtras is non-null when the Intent carries any extra, including "change" alone, so
        // the title bar then shows.
        if (dt_bundle != null) {
            findViewById(R.id.RelativeLayouTitle).setVisibility(View.VISIBLE);
        }


        // The three cases are tested in order and the first match wins; if none match, isInit
        // keeps its default false and the prompt keeps its layout text.
        if (user.getCenterLatLng() == null && user.getLocatedCityGPS() == null) {//失败
            isInit = true;
            imageButtonBack.setVisibility(View.INVISIBLE);
            tv_prompt.setText("定位失败");
        } else if (user.getLocatedCity() != null && (user.getLocatedCityCode() == null || (user.getLocatedCityCode() != null && user.getLocatedCityCode().length() < 1))) {//未开通城市
            isInit = false;
            tv_prompt.setText(getResources().getString(R.string.tip_opencity));
        } else if (user.getSelectedCity() != null && user.getSelectedCityCode() != null) {
            isInit = false;
            String str = user.getSelectedCity();
            // When the selected city is the located city, a GPS label is appended and shown in
            // grey by getText; otherwise the city follows a plain "current city" prefix.
            if (str.equals(user.getLocatedCity())) {
                String str2 = str + "  GPS定位";
                //GPS定位
                tv_prompt.setText(getText(str2, str));
            } else {
                tv_prompt.setText("当前城市 - " + str);
            }
        }


        addCityButtons();
        super.initLayout(savedInstanceState);
    }

    /**
     * Greys the part of str after the trimmed length of be. Example: be is a two-character city
     * name and str is that name plus "  GPS定位" (9 characters), so characters 2 through 9 are
     * coloured.
     */
    private SpannableStringBuilder getText(String str, String be) {
        SpannableStringBuilder spBuilder = new SpannableStringBuilder(str);
        int color = mContext.getResources().getColor(R.color.gary_dark);
        CharacterStyle charaStyle = new ForegroundColorSpan(color);
        spBuilder.setSpan(charaStyle, be.trim().length(), str.trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spBuilder;
    }

    @Override
    public void onClick(View vw) {
        switch (vw.getId()) {
            case R.id.imageButtonBack:
                // Returns 1009 with no Intent, so the caller gets no city data.
                setResult(1009);
                finish();
                break;
            default:
                break;
        }
    }

    void addCityButtons() {
        LinearLayout llView = (LinearLayout) findViewById(R.id.LinearLayout1);
        int size = changeCityEntities.size();
        // Rows are size divided by three, rounded up. Example: 7 cities give 7/3 = 2 plus 1 = 3
        // rows and positions 0 to 8; positions 7 and 8 are hidden. An empty list adds no rows.
        int col = size / 3 + (size % 3 == 0 ? 0 : 1);
        for (int n = 0, pos = 0; n < col; n++) {
            View vw = LayoutInflater.from(mContext).inflate(R.layout.view_city_row, null);
            // Bottom padding of 20 pixels separates the rows.
            vw.setPadding(0, 0, 0, 20);
            Button button = (Button) vw.findViewById(R.id.button1);
            setButtonByPos(button, size, pos++);
            button = (Button) vw.findViewById(R.id.button2);
            setButtonByPos(button, size, pos++);
            button = (Button) vw.findViewById(R.id.button3);
            setButtonByPos(button, size, pos++);

            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(-1, -2);
            llView.addView(vw, ll);
        }
    }

    /**
     * Positions at or beyond size are made INVISIBLE rather than GONE, so they keep their space
     * and the last row's buttons stay in their columns.
     */
    void setButtonByPos(Button button, int size, int pos) {
        if (pos < size) {
            button.setVisibility(View.VISIBLE);
            CityListEntity cityListEntity = changeCityEntities.get(pos);
            Bundle bundle = new Bundle();
            bundle.putString("strCode", cityListEntity.code);
            bundle.putString("strName", cityListEntity.city);
            bundle.putString("strdGps", cityListEntity.gps);
            bundle.putInt("strRadius", cityListEntity.radius);
            button.setText(cityListEntity.city);
            button.setTag(bundle);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View vw) {
                    // Reads the Bundle from the tapped view's tag, so each button acts on its own
                    // city.
                    Bundle bundle = (Bundle) vw.getTag();
                    if (isChange) {
                        onSelectCity(bundle);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("city", bundle.getString("strName"));
                        intent.putExtra("gps", bundle.getString("strdGps"));
                        intent.putExtra("code", bundle.getString("strCode"));
                        setResult(1009, intent);
                        finish();
                    }
                }
            });
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes the name, code, GPS and radius into the shared User held by Deeper, so the choice
     * outlives this screen. The Intent names MainActivity but is only returned through setResult
     * with a "data" bundle holding city, gps and init.
     */
    void onSelectCity(Bundle bundleData) {
        String strName = bundleData.getString("strName");
        String strGps = bundleData.getString("strdGps");
        user.setSelectedCity(strName);
        user.setSelectedCityCode(bundleData.getString("strCode"));
        user.setSelectCityGPS(strGps);
        user.setSelectCityRadius(bundleData.getInt("strRadius"));
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("city", strName);
        bundle.putString("gps", strGps);
        bundle.putBoolean("init", isInit);
        intent.putExtra("data", bundle);
        setResult(1009, intent);
        finish();
    }

    /**
     * Time in milliseconds of the last first back press; starting at 0 makes the first press
     * always show the toast.
     */
    long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside the init state, a back press ends the screen with result 1009.
        if (!isInit && keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1009);
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Applies only in the init state and only on ACTION_DOWN. Example: a first press at
            // time t records t; a second at t+1500 finishes; at t+2500 it toasts again and records
            // the new time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }

        // Only the non-init branch reports the key as consumed; the init-state branch still
        // returns false.
        return false;
    }
}
