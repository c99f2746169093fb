/*
 * Pairs a name with a list of SameJsonItem entries decoded from same_json. The list stays null
 * when the key is absent, and the setter and getter share one list instance with callers.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SameInfo {

	@JSONField(name = "name")
	private String name;

	@JSONField(name = "same_json")
	private List<SameJsonItem> sameJson;

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void setSameJson(List<SameJsonItem> sameJson){
		this.sameJson = sameJson;
	}

	public List<SameJsonItem> getSameJson(){
		return sameJson;
	}

	@Override
 	public String toString(){
		return 
			"SameInfo{" + 
			"name = '" + name + '\'' + 
			",same_json = '" + sameJson + '\'' + 
			"}";
		}
}
