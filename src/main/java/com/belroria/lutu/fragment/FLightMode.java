/*
 * Shows light-mode items from LocationChangeService.LightList in the same carousel layout, with
 * the carousel height set to 200dp. The map manager draws them with type code 2003. When an
 * ItemSmallPM becomes current, its time and place description is filled in and the map scrolls to
 * it. A click opens ActivityPicture for nRT 1, or ActivityVideo for nRT 2. For nRT 2, a
 * confirmation dialog comes first whenever user.isToastWifi returns true. Unlike car mode, there
 * is no picture playback loop.
 */
package com.belroria.lutu.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.LightModeAdapter;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.imp.FancyCoverFlowItemChange;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.ui.ActivityPicture;
import com.belroria.lutu.ui.ActivityVideo;
import com.belroria.lutu.utils.DensityUtil;
import com.belroria.lutu.utils.DialogUtil;
import com.belroria.lutu.view.FancyCoverFlow;
import com.belroria.lutu.view.ItemSmallPM;

import java.util.LinkedList;

import org.altalin.widget.GFragment;
import org.altalin.widget.TextViewDesc;
import org.json.JSONException;
import org.json.JSONObject;

public class FLightMode extends GFragment {
    private View view;
    private String TAG = "FLightMode";
    private FancyCoverFlow fancyCoverFlow;
    /**
     * Index last reported by onFlowItemChange, or -1 before any change; it drives the fallback in
     * onHiddenChanged.
     */
    private int pos = -1;
    private User user;
    private LightModeAdapter lightModeAdapter;
    private LinkedList<Item> linkedList;
    /**
     * The item most recently made current; the click listener acts on it, not on the clicked
     * position.
     */
    private ItemSmallPM item;
    /**
     * Built on the first cellular prompt and reused afterwards; this fragment handles its buttons
     * in onClick.
     */
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.f_mode, container, false);
        fancyCoverFlow = (FancyCoverFlow) view.findViewById(R.id.gallery_flow);
        // The cast requires the carousel's parent to be a LinearLayout; dip2px converts 200dp to
        // pixels for the screen density.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fancyCoverFlow.getLayoutParams();
        layoutParams.height = DensityUtil.dip2px(mContext,200);
        fancyCoverFlow.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        linkedList = LocationChangeService.LightList;
        user = Deeper.getInstance().mUser;
        lightModeAdapter = new LightModeAdapter(mContext, linkedList);
        fancyCoverFlow.setAdapter(lightModeAdapter);
        Local.G_ADAPTER = lightModeAdapter;
        // As in car mode, a null or empty list hides the carousel, and otherwise REFRESH is true
        // only when showFirst is false.
        boolean show = getArguments().getBoolean("showFirst");
        if (linkedList == null || (linkedList != null && linkedList.size() == 0)) {
            fancyCoverFlow.setVisibility(View.GONE);
        } else {
            if (!show) {
                fancyCoverFlow.setVisibility(View.GONE);
            }
            Local.REFRESH = !show;
        }
        if (show && linkedList != null && LocationChangeService.light_pos < linkedList.size()) {
            scrollToItem(LocationChangeService.light_pos);
        }
        Local.G_MAP_MGR.showMapItems(linkedList, 2003, false);
        fancyCoverFlow.setonFlowItemChange(new FancyCoverFlowItemChange() {
            @Override
            public void onFlowItemChange(View view, int position) {
                pos = position;
                if (Local.REFRESH) {
                    Local.REFRESH = false;
                }
                if (linkedList.get(position) instanceof ItemSmallPM) {
                    item = (ItemSmallPM) linkedList.get(position);
                    JSONObject data = item.jsData;
                    // If the "t" key is missing, getString throws, the exception is printed, and
                    // getDesc receives a null time.
                    String t = null;
                    try {
                        t = data.getString("t");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TextViewDesc tvTime = (TextViewDesc) view.findViewById(R.id.textViewTM);
                    tvTime.setTextEx(Local.getDesc(t, item.gps,
                            Deeper.getInstance().mUser.getLocatedCityGPS()));
                    Local.G_MAP_MGR.onScrollToMapItem(position);
                }
            }
        });
        fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks do nothing until an item has become current.
                if (item != null) {
                    if (Local.REFRESH) {
                        Local.REFRESH = false;
                    }
                    if (item.nRT == 1) {
                        Intent intent = new Intent(getActivity(), ActivityPicture.class);
                        Bundle bundle = new Bundle();
                        // Extras for the picture screen: the API name, the type, the item's post
                        // JSON, rs and its coordinates.
                        bundle.putString("api", "pmdetail");
                        bundle.putString("type", "picture");
                        bundle.putString("param", item.jsPost);
                        bundle.putString("rs", item.rs);
                        bundle.putDouble("lat", item.gps.latitude);
                        bundle.putDouble("lng", item.gps.longitude);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (item.nRT == 2) {
                        // When the flag is set, the user confirms before the video opens;
                        // otherwise the video screen opens directly.
                        if (user.isToastWifi(mContext)) {
                            if (dialog == null) {
                                dialog = DialogUtil.customDialog(mContext, "您正在使用蜂窝网络，是否继续播放", "取消", "确定", FLightMode.this);
                            }
                            dialog.show();
                        } else {
                            IntentVideoActivity();

                        }

                    }
                }
            }
        });
    }

    /**
     * Shows the carousel if it is hidden. An already-current index only refocuses the map; any
     * other index is passed to setSelection.
     */
    public void scrollToItem(int position) {
        if (getVisibilityFromBottom() == View.GONE) {
            setVisibilityToBottom(View.VISIBLE);
        }
        if (pos == position) {
            if (Local.REFRESH) {
                Local.REFRESH = false;
            }
            Local.G_MAP_MGR.onScrollToMapItem(position);
        } else {
            fancyCoverFlow.setSelection(position);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setVisibilityToBottom(int visibility) {
        setVisibilityAnimation(visibility, fancyCoverFlow);
    }

    public int getVisibilityFromBottom() {
        return fancyCoverFlow.getVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding needs no cleanup here. On show, the list is re-read and the scroll target is pos,
        // else light_pos if it is in range, else 0.
        if (!hidden) {
            linkedList = LocationChangeService.LightList;
            Local.G_ADAPTER = lightModeAdapter;
            Local.G_MAP_MGR.showMapItems(linkedList, 2003, true);
            if ((linkedList == null || linkedList.size() == 0) && lightModeAdapter != null) {
                fancyCoverFlow.setVisibility(View.GONE);
            } else if (lightModeAdapter != null) {
                if (pos < 0 && LocationChangeService.light_pos < linkedList.size()) {
                    scrollToItem(LocationChangeService.light_pos);
                } else if (pos < 0) {
                    scrollToItem(0);
                } else {
                    scrollToItem(pos);
                }
            }
        }
    }

    /**
     * Cancel only closes the dialog. Confirm also clears the user's toast-wifi flag, so later
     * video clicks skip the prompt, and then opens the video.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_confirm:
                user.setToastWifi(false);
                dialog.dismiss();
                IntentVideoActivity();
                break;
        }
    }

    /**
     * Passes the current item's u as "url" and strImgUrl as "image" to ActivityVideo.
     */
    private void IntentVideoActivity() {
        Intent intent = new Intent(getActivity(), ActivityVideo.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", item.u);
        bundle.putString("image", item.strImgUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
