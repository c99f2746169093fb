/*
 * Groups the four parts of an order detail response, house_info, merch_info, same_info and
 * order_info, each decoded into its own bean. Unlike OrderBean, the order's scalar fields live in
 * the nested OrderInfo rather than at the top level. Any part absent from the JSON stays null.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OrderDetail {

	@JSONField(name = "house_info")
	private HouseInfo houseInfo;

	@JSONField(name = "merch_info")
	private ShopItemBean merchInfo;

	@JSONField(name = "same_info")
	private SameInfo sameInfo;

	@JSONField(name = "order_info")
	private OrderInfo orderInfo;

	public void setHouseInfo(HouseInfo houseInfo){
		this.houseInfo = houseInfo;
	}

	public HouseInfo getHouseInfo(){
		return houseInfo;
	}

	public void setMerchInfo(ShopItemBean merchInfo){
		this.merchInfo = merchInfo;
	}

	public ShopItemBean getMerchInfo(){
		return merchInfo;
	}

	public void setSameInfo(SameInfo sameInfo){
		this.sameInfo = sameInfo;
	}

	public SameInfo getSameInfo(){
		return sameInfo;
	}

	public void setOrderInfo(OrderInfo orderInfo){
		this.orderInfo = orderInfo;
	}

	public OrderInfo getOrderInfo(){
		return orderInfo;
	}

	@Override
 	public String toString(){
		return 
			"OrderDetail{" + 
			"house_info = '" + houseInfo + '\'' + 
			",merch_info = '" + merchInfo + '\'' + 
			",same_info = '" + sameInfo + '\'' + 
			",order_info = '" + orderInfo + '\'' + 
			"}";
		}
}
