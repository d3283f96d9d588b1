/*
 * Key names for values kept in SharedPreferences: the login token and current location, the fields
 * of the report form (REPORT_*), and the state of a command being published (PUBLISH_*).
 */
package com.a720.flood.comm;

/**
 * 共享文件的键
 */
public class SharedpreferenceConts {
    /**
     * These are key names only; the caller picks the preference file, since SharedPreferencesUtils
     * takes the file name as a separate argument.
     */
    public static final String TOKEN_KEY = "token";
    public static final String MY_LOCATION_ADDRESS = "my_location_address";
    public static final String MY_LOCATION_LAT = "my_location_lat";
    public static final String MY_LOCATION_LNG = "my_location_lng";

    public static final String FEEDBACK_ID_INIT = "feedback_id_init";
    public static final String REPORT_COMMAND_ID = "report_command_id";
    public static final String REPORT_COMMAND_NAME = "report_command_name";
    public static final String REPORT_DISASTER_TYPE_ID = "report_disaster_type_id";
    public static final String REPORT_DISASTER_TYPE_NAME = "report_disaster_type_name";
    public static final String REPORT_HAPPEN_TIME = "report_happen_time";
    /**
     * PoiKeywordSearchActivity writes the REPORT_HAPPEN_ADDRESS* and REPORT_BELONG_ADDRESS* keys
     * to the "share_date" file. Latitude and longitude are stored as the decimal strings that
     * String.valueOf gives, such as "30.2741".
     */
    public static final String REPORT_HAPPEN_ADDRESS = "report_happen_address";
    public static final String REPORT_HAPPEN_ADDRESS_LAT = "report_happen_address_lat";
    public static final String REPORT_HAPPEN_ADDRESS_LNG = "report_happen_address_lng";
    public static final String REPORT_RESOURCE_TYPE_ID = "report_resource_type_id";
    public static final String REPORT_RESOURCE_TYPE_NAME = "report_resource_type_name";
    public static final String REPORT_RESOURCE_NAME = "report_resource_name";
    public static final String REPORT_RESPONSIBILITY_PERSON = "report_responsibility_person";
    public static final String REPORT_CONTACT_PHONE = "report_contact_phone";
    public static final String REPORT_BELONG_ADDRESS = "report_belong_address";
    public static final String REPORT_BELONG_ADDRESS_LAT = "report_belong_address_lat";
    public static final String REPORT_BELONG_ADDRESS_LNG = "report_belong_address_lng";

    public static final String PUBLISH_ID_INIT = "publish_id_init";
    public static final String PUBLISH_EVENT_ID = "publish_event_id";
    public static final String PUBLISH_EVENT_NAME = "publish_event_name";
    public static final String PUBLISH_ADD_ATTACHMENT_ID = "publish_add_attachment_id";
    public static final String PUBLISH_ADD_ATTACHMENT_NAME = "publish_add_attachment_name";
    public static final String PUBLISH_ADD_CMD_RECEIVER_USERS = "publish_add_cmd_receiver_users";
    public static final String IS_ADD_ATTACHMENT = "is_add_attachment";
}
