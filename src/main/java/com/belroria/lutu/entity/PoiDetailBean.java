/*
 * Point of interest with address, city, coordinates, distance and a detail line. It is parceled
 * field by field and sorted by distance through compareTo.
 */
package com.belroria.lutu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.lutu.utils.NumberFormatUtils;

public class PoiDetailBean extends NavAddressEntity implements
        Parcelable, Comparable<PoiDetailBean> {

    public static final Creator<PoiDetailBean> CREATOR = new Creator<PoiDetailBean>() {

        @Override
        public PoiDetailBean createFromParcel(Parcel source) {
            // Reads the same seven values in the order writeToParcel writes them. Changing one
            // side without the other scrambles every later field.
            PoiDetailBean bean = new PoiDetailBean();
            bean.address = source.readString();
            bean.city = source.readString();
            bean.cityCode = source.readString();
            bean.latitude = source.readDouble();
            bean.longitude = source.readDouble();
            bean.distance = source.readFloat();
            bean.addressDetail = source.readString();
            return bean;
        }

        @Override
        public PoiDetailBean[] newArray(int size) {
            return new PoiDetailBean[size];
        }
    };
    /**
     * Set by setDistance or the parcel. The no-argument and three-argument constructors leave it
     * at 0.
     */
    public float distance;
    // 地址详情（比如某公园的门牌号，街道等）
    public String addressDetail;


    public PoiDetailBean() {
    }


    public PoiDetailBean(String address, String city,
                         String cityCode) {
        // Coordinates, distance and addressDetail stay at their defaults.
        super();
        this.address = address;
        this.city = city;
        this.cityCode = cityCode;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    /**
     * Returns the distance formatted by NumberFormatUtils.floatOne, not the raw float, so read the
     * field directly for arithmetic.
     */
    public String getDistance() {
        return NumberFormatUtils.floatOne(distance);
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }


    @Override
    public String toString() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(cityCode);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(distance);
        dest.writeString(addressDetail);
    }


    @Override
    public int compareTo(PoiDetailBean another) {
        // Sorts ascending by distance, so 1.5 against 2.0 gives -1. A null argument gives 1, and
        // NaN distances compare as equal, giving 0.
        if (another == null || distance > another.distance)
            return 1;
        else if (distance < another.distance)
            return -1;
        else
            return 0;
    }
}
