/*
 * Holds one comment record as fastjson decodes it. Each @JSONField name binds a snake_case JSON
 * key to a camelCase Java field, and the plain getters and setters are the only way in or out. It
 * nests a UserBean for the author, and EvaluateBean collects these records in a list. No field is
 * validated or derived: values arrive and leave exactly as the JSON supplied them, and toString
 * dumps every field.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CommentListItem{

	@JSONField(name = "service_comment")
	private String serviceComment;

	/**
	 * Image entries are kept as a raw List of strings. setImgs stores the list it is given, and
	 * getImgs hands back that same instance, so a caller's changes to it show up here.
	 */
	@JSONField(name = "imgs")
	private List<String> imgs;

	/**
	 * Typed as Object so the key is accepted whatever JSON type it holds, null included. Callers
	 * must check the runtime type before using the value.
	 */
	@JSONField(name = "delete_time")
	private Object deleteTime;

	@JSONField(name = "env_comment")
	private String envComment;

	@JSONField(name = "user_name")
	private String userName;

	@JSONField(name = "sound_comment")
	private String soundComment;

	@JSONField(name = "content")
	private String content;

	@JSONField(name = "uid")
	private String uid;

	@JSONField(name = "admin_uid")
	private String adminUid;

	/**
	 * This and the other time fields are plain strings, not parsed dates, so sorting or date
	 * arithmetic needs the caller to parse them first.
	 */
	@JSONField(name = "update_time")
	private String updateTime;

	/**
	 * Nested author object, decoded through UserBean's own field mappings. It stays null when the
	 * key is missing from the JSON.
	 */
	@JSONField(name = "user_info")
	private UserBean userInfo;

	@JSONField(name = "parent_id")
	private String parentId;

	@JSONField(name = "merch_id")
	private String merchId;

	@JSONField(name = "whole_comment")
	private String wholeComment;

	/**
	 * A boxed Double rather than a double, so a missing key leaves null instead of 0.0. Unboxing
	 * it into a primitive without a null check throws NullPointerException.
	 */
	@JSONField(name = "user_star")
	private Double userStar;

	@JSONField(name = "id")
	private String id;

	@JSONField(name = "admin_name")
	private String adminName;

	@JSONField(name = "add_time")
	private String addTime;

	@JSONField(name = "cost_comment")
	private String costComment;

	public void setServiceComment(String serviceComment){
		this.serviceComment = serviceComment;
	}

	public String getServiceComment(){
		return serviceComment;
	}

	public void setImgs(List<String> imgs){
		this.imgs = imgs;
	}

	public List<String> getImgs(){
		return imgs;
	}

	public void setDeleteTime(Object deleteTime){
		this.deleteTime = deleteTime;
	}

	public Object getDeleteTime(){
		return deleteTime;
	}

	public void setEnvComment(String envComment){
		this.envComment = envComment;
	}

	public String getEnvComment(){
		return envComment;
	}

	public void setUserName(String userName){
		this.userName = userName;
	}

	public String getUserName(){
		return userName;
	}

	public void setSoundComment(String soundComment){
		this.soundComment = soundComment;
	}

	public String getSoundComment(){
		return soundComment;
	}

	public void setContent(String content){
		this.content = content;
	}

	public String getContent(){
		return content;
	}

	public void setUid(String uid){
		this.uid = uid;
	}

	public String getUid(){
		return uid;
	}

	public void setAdminUid(String adminUid){
		this.adminUid = adminUid;
	}

	public String getAdminUid(){
		return adminUid;
	}

	public void setUpdateTime(String updateTime){
		this.updateTime = updateTime;
	}

	public String getUpdateTime(){
		return updateTime;
	}

	public void setUserInfo(UserBean userInfo){
		this.userInfo = userInfo;
	}

	public UserBean getUserInfo(){
		return userInfo;
	}

	public void setParentId(String parentId){
		this.parentId = parentId;
	}

	public String getParentId(){
		return parentId;
	}

	public void setMerchId(String merchId){
		this.merchId = merchId;
	}

	public String getMerchId(){
		return merchId;
	}

	public void setWholeComment(String wholeComment){
		this.wholeComment = wholeComment;
	}

	public String getWholeComment(){
		return wholeComment;
	}

	public void setUserStar(Double userStar){
		this.userStar = userStar;
	}

	public Double getUserStar(){
		return userStar;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

	public void setAdminName(String adminName){
		this.adminName = adminName;
	}

	public String getAdminName(){
		return adminName;
	}

	public void setAddTime(String addTime){
		this.addTime = addTime;
	}

	public String getAddTime(){
		return addTime;
	}

	public void setCostComment(String costComment){
		this.costComment = costComment;
	}

	public String getCostComment(){
		return costComment;
	}

	@Override
 	public String toString(){
		// Every value is wrapped in single quotes, so a null field prints as 'null'. The image
		// list and the UserBean appear through their own toString output.
		return 
			"CommentListItem{" + 
			"service_comment = '" + serviceComment + '\'' + 
			",imgs = '" + imgs + '\'' + 
			",delete_time = '" + deleteTime + '\'' + 
			",env_comment = '" + envComment + '\'' + 
			",user_name = '" + userName + '\'' + 
			",sound_comment = '" + soundComment + '\'' + 
			",content = '" + content + '\'' + 
			",uid = '" + uid + '\'' + 
			",admin_uid = '" + adminUid + '\'' + 
			",update_time = '" + updateTime + '\'' + 
			",user_info = '" + userInfo + '\'' + 
			",parent_id = '" + parentId + '\'' + 
			",merch_id = '" + merchId + '\'' + 
			",whole_comment = '" + wholeComment + '\'' + 
			",user_star = '" + userStar + '\'' + 
			",id = '" + id + '\'' + 
			",admin_name = '" + adminName + '\'' + 
			",add_time = '" + addTime + '\'' + 
			",cost_comment = '" + costComment + '\'' + 
			"}";
		}
}
