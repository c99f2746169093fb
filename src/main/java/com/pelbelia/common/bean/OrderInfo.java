/*
 * Scalar fields of one order, decoded from the order_info object inside OrderDetail, each bound by
 * a @JSONField key to a String field. It mirrors most of OrderBean's keys but has no nested house
 * or merchant objects, and it adds same_id and sing_time_long instead. Nothing is parsed or
 * checked: ids, prices, statuses and times pass through as JSON text, so callers convert them as
 * needed.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OrderInfo{

	@JSONField(name = "house_id")
	private String houseId;

	@JSONField(name = "delete_time")
	private String deleteTime;

	/**
	 * The contact phone and name are stored as given, with no format check or masking in this
	 * class.
	 */
	@JSONField(name = "user_tel")
	private String userTel;

	@JSONField(name = "user_name")
	private String userName;

	@JSONField(name = "order_number")
	private String orderNumber;

	@JSONField(name = "remark")
	private String remark;

	@JSONField(name = "type")
	private String type;

	@JSONField(name = "update_time")
	private String updateTime;

	@JSONField(name = "house_same_access_id")
	private String houseSameAccessId;

	@JSONField(name = "user_id")
	private String userId;

	/**
	 * Price text passes through unchanged, so a blank or null value must be handled before any
	 * numeric parsing.
	 */
	@JSONField(name = "price")
	private String price;

	/**
	 * same_id is a plain string reference. OrderDetail carries a SameInfo alongside this object,
	 * but nothing here links or checks the two.
	 */
	@JSONField(name = "same_id")
	private String sameId;

	@JSONField(name = "check_code")
	private String checkCode;

	@JSONField(name = "to_store_time")
	private String toStoreTime;

	@JSONField(name = "merch_id")
	private String merchId;

	@JSONField(name = "id")
	private String id;

	@JSONField(name = "house_number")
	private String houseNumber;

	/**
	 * add_time, update_time, delete_time and to_store_time are plain strings too, so comparing
	 * orders by time needs parsing first. Comparing the raw strings orders them correctly only
	 * when both share one fixed-width format.
	 */
	@JSONField(name = "add_time")
	private String addTime;

	@JSONField(name = "status")
	private String status;

	@JSONField(name = "sing_time")
	private String singTime;

	/**
	 * Held as a String like every field here, so numeric use needs Long.parseLong, which throws
	 * NumberFormatException on non-integer text.
	 */
	@JSONField(name = "sing_time_long")
	private String singTimeLong;

	public String getSingTime() {
		return singTime;
	}

	public String getSingTimeLong() {
		return singTimeLong;
	}

	public void setSingTimeLong(String singTimeLong) {
		this.singTimeLong = singTimeLong;
	}

	public void setSingTime(String singTime) {
		this.singTime = singTime;
	}

	public void setHouseId(String houseId){
		this.houseId = houseId;
	}

	public String getHouseId(){
		return houseId;
	}

	public void setDeleteTime(String deleteTime){
		this.deleteTime = deleteTime;
	}

	public String getDeleteTime(){
		return deleteTime;
	}

	public void setUserTel(String userTel){
		this.userTel = userTel;
	}

	public String getUserTel(){
		return userTel;
	}

	public void setUserName(String userName){
		this.userName = userName;
	}

	public String getUserName(){
		return userName;
	}

	public void setOrderNumber(String orderNumber){
		this.orderNumber = orderNumber;
	}

	public String getOrderNumber(){
		return orderNumber;
	}

	public void setRemark(String remark){
		this.remark = remark;
	}

	public String getRemark(){
		return remark;
	}

	public void setType(String type){
		this.type = type;
	}

	public String getType(){
		return type;
	}

	public void setUpdateTime(String updateTime){
		this.updateTime = updateTime;
	}

	public String getUpdateTime(){
		return updateTime;
	}

	public void setHouseSameAccessId(String houseSameAccessId){
		this.houseSameAccessId = houseSameAccessId;
	}

	public String getHouseSameAccessId(){
		return houseSameAccessId;
	}

	public void setUserId(String userId){
		this.userId = userId;
	}

	public String getUserId(){
		return userId;
	}

	public void setPrice(String price){
		this.price = price;
	}

	public String getPrice(){
		return price;
	}

	public void setSameId(String sameId){
		this.sameId = sameId;
	}

	public String getSameId(){
		return sameId;
	}

	public void setCheckCode(String checkCode){
		this.checkCode = checkCode;
	}

	public String getCheckCode(){
		return checkCode;
	}

	public void setToStoreTime(String toStoreTime){
		this.toStoreTime = toStoreTime;
	}

	public String getToStoreTime(){
		return toStoreTime;
	}

	public void setMerchId(String merchId){
		this.merchId = merchId;
	}

	public String getMerchId(){
		return merchId;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

	public void setAddTime(String addTime){
		this.addTime = addTime;
	}

	public String getAddTime(){
		return addTime;
	}

	public void setStatus(String status){
		this.status = status;
	}

	public String getStatus(){
		return status;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	@Override
 	public String toString(){
		// Values print in single quotes and unredacted, including user_tel and check_code, so
		// logging this object writes them out in full.
		return 
			"OrderInfo{" + 
			"house_id = '" + houseId + '\'' + 
			",delete_time = '" + deleteTime + '\'' + 
			",user_tel = '" + userTel + '\'' + 
			",user_name = '" + userName + '\'' + 
			",order_number = '" + orderNumber + '\'' + 
			",remark = '" + remark + '\'' + 
			",type = '" + type + '\'' + 
			",update_time = '" + updateTime + '\'' + 
			",house_same_access_id = '" + houseSameAccessId + '\'' + 
			",user_id = '" + userId + '\'' + 
			",price = '" + price + '\'' + 
			",same_id = '" + sameId + '\'' + 
			",check_code = '" + checkCode + '\'' + 
			",to_store_time = '" + toStoreTime + '\'' + 
			",merch_id = '" + merchId + '\'' + 
			",id = '" + id + '\'' + 
			",house_number = '" + houseNumber + '\'' +
			",add_time = '" + addTime + '\'' + 
			",status = '" + status + '\'' + 
			"}";
		}
}
