/*
 * Models a response envelope whose body carries a single h5PageUrl string. The outer fields are
 * stored and returned as set, with nothing derived from them.
 */
package com.nordetro.client.bean;

/**
 * 无线店铺地址实体
 *
 *
 */

public class Store {

    private String command;
    private String sequenceID;
    private String checkDigit;
    private BodyEntity body;
    private String status;
    private boolean successful;

    public void setCommand(String command) {
        this.command = command;
    }

    public void setSequenceID(String sequenceID) {
        this.sequenceID = sequenceID;
    }

    public void setCheckDigit(String checkDigit) {
        this.checkDigit = checkDigit;
    }

    public void setBody(BodyEntity body) {
        this.body = body;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getCommand() {
        return command;
    }

    public String getSequenceID() {
        return sequenceID;
    }

    public String getCheckDigit() {
        return checkDigit;
    }

    public BodyEntity getBody() {
        return body;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The boolean accessor is named getSuccessful here, whereas OrderDetails and SettlementBean
     * use isSuccessful, so code written against those classes needs a different method name for
     * this one.
     */
    public boolean getSuccessful() {
        return successful;
    }

    /**
     * Static, so it can be created on its own; h5PageUrl is null until setH5PageUrl runs.
     */
    public static class BodyEntity {

        private String h5PageUrl;

        public void setH5PageUrl(String h5PageUrl) {
            this.h5PageUrl = h5PageUrl;
        }

        public String getH5PageUrl() {
            return h5PageUrl;
        }
    }
}
