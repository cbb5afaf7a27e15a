/*
 * Latitude, longitude and address of a location message, as returned by
 * ImClient.getMessageLocation.
 */
package com.pelbelia.im.bean;

/**
 * 定位消息的位置
 */
public class ImMsgLocationBean {

    private double mLat;
    private double mLng;
    private String mAddress;

    public void setLat(double lat) {
        mLat = lat;
    }

    public void setLng(double lng) {
        mLng = lng;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}
