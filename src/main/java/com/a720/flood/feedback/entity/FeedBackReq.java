/*
 * Body of a feedback submission, built through setters only. One class serves all three feed
 * types, and fields a type does not use can be left unset. With Gson's default settings an unset
 * String is left out of the JSON, while unset ints such as cmdId are still written as 0.
 */
package com.a720.flood.feedback.entity;

/**
 * 信息反馈提交参数，Gson 按字段名序列化
 */
public class FeedBackReq {
    /**
     * Left unset, the id is sent as 0.
     */
    private int id;                 //反馈id（feedback.init 获取）
    private int feedType;           //反馈类型 1普通反馈 2灾险情 3救灾资源
    private int cmdId;              //调度令id
    private String content;         //反馈内容
    private String disasterType;    //灾情类型
    private String happenedTime;    //发生时间
    private String happenedAddress; //发生地点
    private String resourceType;    //资源类型
    private String resourceName;    //资源名称
    private String principaler;     //责任人
    private String tel;             //联系电话
    private String address;         //所在地点
    /**
     * Kept as strings, matching the decimal strings that PoiKeywordSearchActivity stores for a
     * chosen place.
     */
    private String lat;             //纬度
    private String lng;             //经度

    public void setId(int id) {
        this.id = id;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDisasterType(String disasterType) {
        this.disasterType = disasterType;
    }

    public void setHappenedTime(String happenedTime) {
        this.happenedTime = happenedTime;
    }

    public void setHappenedAddress(String happenedAddress) {
        this.happenedAddress = happenedAddress;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setPrincipaler(String principaler) {
        this.principaler = principaler;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
