/*
 * Top-level result for a comment listing: a list of CommentListItem records, a user count and a
 * TopServiceCommentCount, each bound to its JSON key by @JSONField.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class EvaluateBean {

	/**
	 * Null, not an empty list, when the key is missing, so check for null before iterating.
	 */
	@JSONField(name = "comment_list")
	private List<CommentListItem> commentList;

	/**
	 * A primitive int, so a response without comment_user_count yields 0 rather than null.
	 */
	@JSONField(name = "comment_user_count")
	private int commentUserCount;

	@JSONField(name = "top_service_comment_count")
	private TopServiceCommentCount topServiceCommentCount;

	public void setCommentList(List<CommentListItem> commentList){
		this.commentList = commentList;
	}

	public List<CommentListItem> getCommentList(){
		return commentList;
	}

	public void setCommentUserCount(int commentUserCount){
		this.commentUserCount = commentUserCount;
	}

	public int getCommentUserCount(){
		return commentUserCount;
	}

	public void setTopServiceCommentCount(TopServiceCommentCount topServiceCommentCount){
		this.topServiceCommentCount = topServiceCommentCount;
	}

	public TopServiceCommentCount getTopServiceCommentCount(){
		return topServiceCommentCount;
	}

	@Override
 	public String toString(){
		return 
			"EvaluateBean{" + 
			"comment_list = '" + commentList + '\'' + 
			",comment_user_count = '" + commentUserCount + '\'' + 
			",top_service_comment_count = '" + topServiceCommentCount + '\'' + 
			"}";
		}
}
