/*
 * Callback that receives a list of items together with the current navigation location.
 */
package com.belroria.lutu.imp;

import com.amap.api.navi.model.AMapNaviLocation;

import java.util.LinkedList;

public interface ScanMarkerUtilRefresh {
    public abstract void refreshPMList(LinkedList<Item> itemPMList, AMapNaviLocation aMapNaviLocation);
}
