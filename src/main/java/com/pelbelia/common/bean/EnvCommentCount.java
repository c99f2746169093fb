/*
 * Holds one label with its integer count and category, bound to the JSON keys count, label and
 * comment_cate. Both ints read 0 when their key is absent, so a real zero cannot be told apart
 * from a missing value.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class EnvCommentCount {

	@JSONField(name = "count")
	private int count;

	@JSONField(name = "label")
	private String label;

	@JSONField(name = "comment_cate")
	private int commentCate;

	public void setCount(int count){
		this.count = count;
	}

	public int getCount(){
		return count;
	}

	public void setLabel(String label){
		this.label = label;
	}

	public String getLabel(){
		return label;
	}

	public int getCommentCate() {
		return commentCate;
	}

	public void setCommentCate(int commentCate) {
		this.commentCate = commentCate;
	}

	@Override
	public String toString() {
		return "EnvCommentCount{" +
				"count = '" + count + '\'' +
				",label = '" + label + '\'' +
				"}";
	}
}
