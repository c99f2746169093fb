/*
 * Static wrapper for the merchant settle-in request: one call posts every shop field to the
 * Business.SetBusinessAuth action under the business_auth tag and reports the reply to the given
 * callback.
 */
package com.pelbelia.one.http;

import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;

public class OneHttpUtil {

    /**
     * Sends the merchant's settle-in application; license and pics are uploaded pictures' names.
     */
    public static void setBusinessAuth(String license, String shopName, String phone, String name, String shopType,
                                       String address, String pics, String city, String province, String district,
                                       String famousArea, String lon, String lat, HttpCallback callback) {
        // All thirteen fields, coordinates included, are sent as strings;
        // BusinessDetailActivityTest reads name, phone, shop_name, license and pics back from what
        // the server received.
        HttpClient.getInstance().post("Business.SetBusinessAuth", "business_auth")
                .params("license", license)
                .params("shop_name", shopName)
                .params("phone", phone)
                .params("name", name)
                .params("shop_type", shopType)
                .params("address", address)
                .params("pics", pics)
                .params("city", city)
                .params("province", province)
                .params("district", district)
                .params("famous_area", famousArea)
                .params("lon", lon)
                .params("lat", lat)
                .execute(callback);
    }
}
