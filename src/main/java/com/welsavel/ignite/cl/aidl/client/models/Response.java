package com.welsavel.ignite.cl.aidl.client.models;

/**
 * The result of a request: the task it ran as and the partner metadata the request carried.
 */
public class Response {
    private final String taskId;
    private String partnerMetaData;

    public Response(String taskId, String partnerMetaData) {
        this.taskId = taskId;
        this.partnerMetaData = partnerMetaData;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getPartnerMetaData() {
        return partnerMetaData;
    }

    public void setPartnerMetaData(String partnerMetaData) {
        this.partnerMetaData = partnerMetaData;
    }
}
