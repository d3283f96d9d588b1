/*
 * Plain holder for one version-check answer: the download URL, the offered build's versionCode and
 * versionName, the update notes and the force code. Each has a getter and a setter. Nothing here
 * checks or compares the values. versionCode is an int, like the value
 * AppVersionUtils.getVersionCode returns.
 */
package com.a720.flood.update;

/*************************
 * 版本信息
 *************************/
public class UpdateAppResp {
    private String url;         //下载地址
    private int versionCode;    //版本号
    private String versionName; //版本名称
    private String desc;        //更新说明
    private int force;          //1为强制更新

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }
}
