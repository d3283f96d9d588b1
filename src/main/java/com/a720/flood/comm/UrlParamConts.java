/*
 * Server endpoints built from one base address, plus the method-name strings used in requests to
 * them.
 */
package com.a720.flood.comm;

/**
 * 服务器地址及接口方法名
 * The server address is a setting: -Dflood.server=http://host:port, this machine by default.
 */
public class UrlParamConts {
    /**
     * Read once when the class loads, so setting the property later changes neither this value nor
     * the three URLs built from it.
     */
    public static final String MAIN = System.getProperty("flood.server", "http://127.0.0.1:8080");
    public static final String MAIN_CORE_URL = MAIN + "/api/core";
    public static final String MAIN_OPEN_URL = MAIN + "/api/open";
    public static final String UPLOAD_URL = MAIN + "/api/upload";

    /**
     * A key name whose value is the literal text "apk_download_url", not an address.
     */
    public static final String APK_DOWNLOAD_URL = "apk_download_url";

    public static final String METHOD_UPDATE_APP = "method=app.version";
    public static final String METHOD_FEEDBACK_CMD_PAGE = "feedback.cmd.page";
    public static final String METHOD_EVENT_PAGE = "event.page";
    public static final String METHOD_FEEDBACK_DISASTER_TYPE = "feedback.disaster.type";
    public static final String METHOD_FEEDBACK_RESOURCE_TYPE = "feedback.resource.type";
    public static final String METHOD_FEEDBACK_INIT = "feedback.init";
    public static final String METHOD_ATTACHMENT_PAGE = "cmd.attachment.page";
    public static final String METHOD_ATTACHMENT_PAGE_TWO = "feedback.attachment.page";
    public static final String METHOD_FEEDBACK_SAVE = "feedback.save";
    /**
     * These last two names, "feedback" and "cmd", have the form of the modelName parameter that
     * FileService.upload sends.
     */
    public static final String METHOD_IMAGE_MODEL_NAME_FEEDBACK = "feedback";
    public static final String METHOD_IMAGE_MODEL_NAME_CMD = "cmd";
    public static final String METHOD_CMD_INIT = "cmd.init";
    public static final String METHOD_CMD_SAVE = "cmd.save";
    public static final String METHOD_DEPARTMENT_USERS = "department.users";
    public static final String METHOD_DICT = "dict";
}
