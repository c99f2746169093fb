package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SameJsonItem {

    @JSONField(name = "label")
    private String label;

    @JSONField(name = "value")
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
