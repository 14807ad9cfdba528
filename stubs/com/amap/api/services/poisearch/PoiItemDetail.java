// Stand-in for the AMap search SDK's PoiItemDetail: the detail of a place (the stand-in's places carry none beyond PoiItem).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
