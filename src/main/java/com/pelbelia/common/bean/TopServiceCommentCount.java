/*
 * Groups six EnvCommentCount values read from a JSON object, each bound by @JSONField to a key
 * spelled exactly like its field name. The setters and getters pass the objects through unchanged,
 * and toString renders all six on one line.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class TopServiceCommentCount {

    /**
     * All six fields share the EnvCommentCount type, so each key must hold a JSON shape that type
     * can bind, and a missing key leaves its field null.
     */
    @JSONField(name = "envCommentCount")
    private EnvCommentCount envCommentCount;
    @JSONField(name = "soundCommentCount")
    private EnvCommentCount soundCommentCount;
    @JSONField(name = "notCommentCount")
    private EnvCommentCount notCommentCount;
    @JSONField(name = "serviceCommentCount")
    private EnvCommentCount serviceCommentCount;
    @JSONField(name = "wholeCommentCount")
    private EnvCommentCount wholeCommentCount;
    @JSONField(name = "costComment")
    private EnvCommentCount costComment;

    public void setEnvCommentCount(EnvCommentCount envCommentCount) {
        this.envCommentCount = envCommentCount;
    }

    public EnvCommentCount getEnvCommentCount() {
        return envCommentCount;
    }

    public void setSoundCommentCount(EnvCommentCount soundCommentCount) {
        this.soundCommentCount = soundCommentCount;
    }

    public EnvCommentCount getSoundCommentCount() {
        return soundCommentCount;
    }

    public void setNotCommentCount(EnvCommentCount notCommentCount) {
        this.notCommentCount = notCommentCount;
    }

    public EnvCommentCount getNotCommentCount() {
        return notCommentCount;
    }

    public void setServiceCommentCount(EnvCommentCount serviceCommentCount) {
        this.serviceCommentCount = serviceCommentCount;
    }

    public EnvCommentCount getServiceCommentCount() {
        return serviceCommentCount;
    }

    public void setWholeCommentCount(EnvCommentCount wholeCommentCount) {
        this.wholeCommentCount = wholeCommentCount;
    }

    public EnvCommentCount getWholeCommentCount() {
        return wholeCommentCount;
    }

    public void setCostComment(EnvCommentCount costComment) {
        this.costComment = costComment;
    }

    public EnvCommentCount getCostComment() {
        return costComment;
    }

    @Override
    public String toString() {
        // Each value goes through string concatenation, which calls its toString and prints a null
        // field as null inside the quotes, for example envCommentCount = 'null'.
        return "TopServiceCommentCount{" +
                "envCommentCount = '" + envCommentCount + '\'' +
                ",soundCommentCount = '" + soundCommentCount + '\'' +
                ",notCommentCount = '" + notCommentCount + '\'' +
                ",serviceCommentCount = '" + serviceCommentCount + '\'' +
                ",wholeCommentCount = '" + wholeCommentCount + '\'' +
                ",costComment = '" + costComment + '\'' +
                "}";
    }
}
