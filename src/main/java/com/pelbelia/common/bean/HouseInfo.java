package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class HouseInfo implements Serializable {

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "people")
    private String people;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }
}
