package com.pelbelia.common.bean;

/**
 * An order's room: the name and people of the room list's rows.
 */
public class HouseInfo extends ShopItemBean.HouseBean {
}
