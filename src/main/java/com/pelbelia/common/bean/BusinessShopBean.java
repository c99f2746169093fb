package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.pelbelia.common.upload.UploadBean;

import java.io.Serializable;
import java.util.List;

/**
 * The merchant's settle-in draft, handed from step to step and saved as JSON.
 */
public class BusinessShopBean implements Serializable {

    @JSONField(name = "license")
    private UploadBean license;
    @JSONField(name = "owner_name")
    private String ownerName;
    @JSONField(name = "owner_phone")
    private String ownerPhone;
    @JSONField(name = "shop_name")
    private String shopName;
    @JSONField(name = "shop_pics")
    private List<UploadBean> shopPics;
    @JSONField(name = "shop_type")
    private String shopType;
    @JSONField(name = "address_detail")
    private String addressDetail;
    @JSONField(name = "city")
    private String city;
    @JSONField(name = "province")
    private String province;
    @JSONField(name = "district")
    private String district;
    @JSONField(name = "famous_area")
    private String famousArea;
    @JSONField(name = "lon")
    private String lon;
    @JSONField(name = "lat")
    private String lat;

    public UploadBean getLicense() {
        return license;
    }

    public void setLicense(UploadBean license) {
        this.license = license;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public List<UploadBean> getShopPics() {
        return shopPics;
    }

    public void setShopPics(List<UploadBean> shopPics) {
        this.shopPics = shopPics;
    }

    public String getShopType() {
        return shopType;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getFamousArea() {
        return famousArea;
    }

    public void setFamousArea(String famousArea) {
        this.famousArea = famousArea;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
