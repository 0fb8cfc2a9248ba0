/*
 * Read-only record of one location fix, with its address parts. Values enter only through the
 * 17-argument constructor and leave through the getters and toString.
 */
package com.talriza.watchbase.location;

/**
 * 定位结果. time is the fix's time as "yyyy-MM-dd HH:mm:ss"; callBackTime is when the fix was
 * handed on, in epoch milliseconds.
 */
public class LocationBean {

    /**
     * Longitude comes before latitude here and in the constructor's parameters, so positional
     * calls must keep that order or the point lands somewhere else.
     */
    private double longitude;
    private double latitude;
    private float accuracy;
    private String provider;
    private float speed;
    private float bearing;
    private int satellites;
    private String country;
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String adCode;
    private String address;
    private String poiName;
    /**
     * Both times are kept as strings, so they are compared as text unless they are parsed first.
     */
    private String time;
    private String callBackTime;

    /**
     * Leaves the numbers at 0 and the strings at null. The class has no setters, so such a bean
     * keeps those defaults.
     */
    public LocationBean() {
    }

    /**
     * Seventeen positional arguments, with several of the same type in a row (the floats accuracy,
     * speed and bearing, and eleven strings). A swapped pair still compiles and silently stores
     * the wrong values.
     */
    public LocationBean(double longitude, double latitude, float accuracy, String provider, float speed, float bearing, int satellites, String country, String province, String city, String cityCode, String district, String adCode, String address, String poiName, String time, String callBackTime) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
        this.provider = provider;
        this.speed = speed;
        this.bearing = bearing;
        this.satellites = satellites;
        this.country = country;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.adCode = adCode;
        this.address = address;
        this.poiName = poiName;
        this.time = time;
        this.callBackTime = callBackTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public int getSatellites() {
        return satellites;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getTime() {
        return time;
    }

    public String getCallBackTime() {
        return callBackTime;
    }

    @Override
    public String toString() {
        // Prints every field, and unset strings show as null.
        return "LocationBean{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", accuracy=" + accuracy +
                ", provider='" + provider + '\'' +
                ", speed=" + speed +
                ", bearing=" + bearing +
                ", satellites=" + satellites +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", district='" + district + '\'' +
                ", adCode='" + adCode + '\'' +
                ", address='" + address + '\'' +
                ", poiName='" + poiName + '\'' +
                ", time='" + time + '\'' +
                ", callBackTime='" + callBackTime + '\'' +
                '}';
    }
}
