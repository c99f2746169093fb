/*
 * Flat order record as fastjson maps it, with house and merchant data embedded as HouseInfo and
 * ShopItemBean objects next to the scalar order fields. Implementing Serializable allows Java
 * serialization of instances. Java serialization succeeds only if the non-null embedded objects
 * are serializable too. Every scalar arrives as a String, including price, status and the times,
 * so numeric or date handling is up to the caller. Unlike OrderInfo, it has no same_id or
 * sing_time_long keys, but it carries the house and merchant objects directly.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class OrderBean implements Serializable {

	@JSONField(name = "house_id")
	private String houseId;

	@JSONField(name = "delete_time")
	private String deleteTime;

	@JSONField(name = "user_tel")
	private String userTel;

	@JSONField(name = "user_name")
	private String userName;

	@JSONField(name = "order_number")
	private String orderNumber;

	@JSONField(name = "house_number")
	private String houseNumber;

	@JSONField(name = "remark")
	private String remark;

	@JSONField(name = "type")
	private String type;

	/**
	 * sing_time is held as text. fastjson ignores unknown keys by default, so a sing_time_long key
	 * in the JSON is skipped when parsing into this class.
	 */
	@JSONField(name = "sing_time")
	private String singTime;

	/**
	 * Nested house object decoded from house_info. It is null when the key is missing, so callers
	 * of getHouseInfo must check before dereferencing it.
	 */
	@JSONField(name = "house_info")
	private HouseInfo houseInfo;

	@JSONField(name = "update_time")
	private String updateTime;

	@JSONField(name = "house_same_access_id")
	private String houseSameAccessId;

	@JSONField(name = "user_id")
	private String userId;

	/**
	 * The price is kept as the raw JSON string. Parsing it with new BigDecimal throws
	 * NumberFormatException on non-numeric text.
	 */
	@JSONField(name = "price")
	private String price;

	/**
	 * check_code is stored and returned unchanged; nothing in this class compares anything against
	 * it.
	 */
	@JSONField(name = "check_code")
	private String checkCode;

	@JSONField(name = "to_store_time")
	private String toStoreTime;

	/**
	 * Merchant data uses ShopItemBean, the same type OrderDetail uses for merch_info, so both
	 * shapes decode merchant JSON the same way.
	 */
	@JSONField(name = "merch_info")
	private ShopItemBean merchInfo;

	@JSONField(name = "merch_id")
	private String merchId;

	@JSONField(name = "id")
	private String id;

	@JSONField(name = "status_text")
	private String statusText;

	@JSONField(name = "add_time")
	private String addTime;

	/**
	 * Raw status value as a string. status_text beside it holds separate text, and the two are set
	 * independently with nothing here keeping them consistent.
	 */
	@JSONField(name = "status")
	private String status;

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

	public HouseInfo getHouseInfo() {
		return houseInfo;
	}

	public void setHouseInfo(HouseInfo houseInfo) {
		this.houseInfo = houseInfo;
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

	public void setMerchInfo(ShopItemBean merchInfo){
		this.merchInfo = merchInfo;
	}

	public ShopItemBean getMerchInfo(){
		return merchInfo;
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

	public void setStatusText(String statusText){
		this.statusText = statusText;
	}

	public String getStatusText(){
		return statusText;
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

	public String getSingTime() {
		return singTime;
	}

	public void setSingTime(String singTime) {
		this.singTime = singTime;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	@Override
 	public String toString(){
		// Nested objects print through their own toString, and null values show as 'null' inside
		// the quotes.
		return 
			"OrderBean{" + 
			"house_id = '" + houseId + '\'' + 
			",delete_time = '" + deleteTime + '\'' + 
			",user_tel = '" + userTel + '\'' + 
			",user_name = '" + userName + '\'' + 
			",order_number = '" + orderNumber + '\'' + 
			",remark = '" + remark + '\'' + 
			",type = '" + type + '\'' + 
			",house_info = '" + houseInfo + '\'' + 
			",update_time = '" + updateTime + '\'' + 
			",house_same_access_id = '" + houseSameAccessId + '\'' + 
			",user_id = '" + userId + '\'' + 
			",price = '" + price + '\'' + 
			",check_code = '" + checkCode + '\'' + 
			",to_store_time = '" + toStoreTime + '\'' + 
			",merch_info = '" + merchInfo + '\'' + 
			",merch_id = '" + merchId + '\'' + 
			",id = '" + id + '\'' + 
			",status_text = '" + statusText + '\'' + 
			",sing_time = '" + singTime + '\'' + 
			",add_time = '" + addTime + '\'' + 
			",status = '" + status + '\'' + 
			"}";
		}
}
