/*
 * Lists server endpoints as constants. Each one holds a path starting with /, an HTTP method, a
 * content type, a JSON body template and a flag. Templates mark each value with a <name> token;
 * this enum only stores them and replaces nothing. Every POST constant sends application/json with
 * a body template and the flag false. Every GET constant uses form-urlencoded and a null body, and
 * has the flag true apart from GET_CLOUDS and GET_AMAZON_TOKENS. ServerApiManager picks the
 * response type for each constant.
 */
package com.bradavex.securesnaps.api;

/**
 * ServerApiMethod.
 * 
 * this enum holds the url and method type like post/get of server
 * APIs. also the methods take json data as input and output
 */
public enum ServerApiMethod {

    // Accesscontrol
    AUTHORIZE("/accesscontrol/authorize",
            "POST", "application/json; charset=UTF-8", "{\"username\":\"<username>\","
            + "\"password\":\"<password>\"," + "\"device_ident\":\"<device_ident>\","
            + "\"platform\":\"<platform>\"," + "\"client_id\":\"<client_id>\","
            + "\"client_secret\":\"<client_secret>\"," + "\"device_name\":\"<device_name>\""
            + "}", false),

    /**
     * Shares /accesscontrol/login with LOGIN but sends fewer fields: no client_id, client_secret,
     * device_name or force_login.
     */
    APPROVE_TOKEN("/accesscontrol/login",
            "POST", "application/json; charset=UTF-8", "{\"username\":\"<username>\","
            + "\"password\":\"<password>\"," + "\"device_ident\":\"<device_ident>\","
            + "\"platform\":\"<platform>\"," + "\"include_profile\":\"<include_profile>\","
            + "\"include_key\":\"<include_key>\"" + "}", false),

    /**
     * Same path as APPROVE_TOKEN; the body adds client credentials, device_name and force_login.
     */
    LOGIN("/accesscontrol/login",
            "POST", "application/json; charset=UTF-8", "{\"username\":\"<username>\","
            + "\"password\":\"<password>\","
            + "\"client_id\":\"<client_id>\","
            + "\"client_secret\":\"<client_secret>\","
            + "\"device_ident\":\"<device_ident>\","
            + "\"device_name\":\"<device_name>\","
            + "\"include_profile\":\"<include_profile>\","
            + "\"include_key\":\"<include_key>\","
            + "\"platform\":\"<platform>\","
            + "\"force_login\":\"<force_login>\"" + "}", false),

    REFRESH_TOKEN("/accesscontrol/refreshtoken",
            "POST", "application/json; charset=UTF-8", "{\"client_id\":\"<client_id>\","
            + "\"client_secret\":\"<client_secret>\","
            + "\"refresh_token\":\"<refresh_token>\"," + "\"used_space\":\"<used_space>\"" + "}", false),

    // Clouds
    GET_CLOUDS("/cloud/clouds",
            "GET", "application/x-www-form-urlencoded; charset=UTF-8", null, false),

    /**
     * No query string and the flag false, like GET_CLOUDS.
     */
    GET_AMAZON_TOKENS("/cloud/getamazontokens",
            "GET", "application/x-www-form-urlencoded; charset=UTF-8", null, false),

    /**
     * The query string is part of the path itself, with <username> as its only token; the flag is
     * true.
     */
    GET_USER_CLOUDS("/cloud/userclouds"
            + "?username=<username>",
            "GET", "application/x-www-form-urlencoded; charset=UTF-8", null, true),

    UPDATE_SERVER_TOKENS("/cloud/updateclienttokens",
            "POST", "application/json; charset=UTF-8", "{\"bss_id\":\"<bss_id>\","
            + "\"c_access_token\":\"<c_access_token>\","
            + "\"c_refresh_token\":\"<c_refresh_token>\","
            + "\"root_bss_folder_id\":\"<root_bss_folder_id>\"" + "}", false),

    REFRESH_CLOUD_KEYS("/cloud/refreshcloudkeys",
            "POST", "application/json; charset=UTF-8", "{\"device_ident\":\"<device_ident>\","
            + "\"bss_id\":\"<bss_id>\","
            + "\"client_id\":\"<client_id>\","
            + "\"client_secret\":\"<client_secret>\"" + "}", false),

    // Config
    GET_PREFS("/config/getprefs",
            "GET", "application/x-www-form-urlencoded; charset=UTF-8", null, true),

    // System
    GET_FOLDER_CONTENT("/system/getfoldercontent"
            + "?parent_item_id=<parent_item_id>" + "&item_id=<item_id>"
            + "&n=<n>" + "&type=<type>",
            "GET", "application/x-www-form-urlencoded; charset=UTF-8", null, true),

    /**
     * As in GET_FOLDER_CONTENT, the query tokens sit in the path string, after a single ? and
     * joined with &.
     */
    CHECK_FILE_EXISTS("/system/itemexists"
            + "?item_id=<item_id>" + "&is_folder=<is_folder>",
            "GET", "application/x-www-form-urlencoded; charset=UTF-8", null, true),

    /**
     * Creating a file takes a folder_id, while UPDATE_FILE and DELETE_FILE identify the file by
     * fid.
     */
    CREATE_FILE("/system/createfile",
            "POST", "application/json; charset=UTF-8", "{\"folder_id\":\"<folder_id>\","
            + "\"bss_fid\":\"<bss_fid>\","
            + "\"bss_id\":\"<bss_id>\","
            + "\"file_name\":\"<file_name>\","
            + "\"enc_file_name\":\"<enc_file_name>\","
            + "\"checksum\":\"<checksum>\"" + "}", false),

    /**
     * Also carries r_lock and meta_data, which CREATE_FILE does not.
     */
    UPDATE_FILE("/system/updatefile",
            "POST", "application/json; charset=UTF-8", "{\"fid\":\"<fid>\","
            + "\"bss_fid\":\"<bss_fid>\"," + "\"bss_id\":\"<bss_id>\","
            + "\"file_name\":\"<file_name>\","
            + "\"enc_file_name\":\"<enc_file_name>\","
            + "\"checksum\":\"<checksum>\"," + "\"r_lock\":\"<r_lock>\","
            + "\"meta_data\":\"<meta_data>\"" + "}", false),

    LOCK("/system/lock",
            "POST", "application/json; charset=UTF-8", "{\"item_id\":\"<item_id>\","
            + "\"is_dir\":\"<is_dir>\","
            + "\"lock_type\":\"<lock_type>\","
            + "\"file_hash\":\"<file_hash>\"" + "}", false),

    /**
     * The flag is true although the path has no query tokens.
     */
    HEARTBEAT("/system/heartbeat",
            "GET", "application/x-www-form-urlencoded; charset=UTF-8", null, true),

    /**
     * The body is a subset of UPDATE_FILE's: fid, bss_fid and r_lock.
     */
    DELETE_FILE("/system/deletefile",
            "POST", "application/json; charset=UTF-8", "{\"fid\":\"<fid>\","
            + "\"bss_fid\":\"<bss_fid>\"," + "\"r_lock\":\"<r_lock>\"" + "}", false),

    GET_CHANGELIST("/system/getchangelist",
            "POST", "application/json; charset=UTF-8", "{\"date\":\"<date>\","
            + "\"state\":\"<state>\"" + "}", false),

    // User Management
    REGISTER("/usermanagement/register",
            "POST", "application/json; charset=UTF-8", "{\"username\":\"<username>\","
            + "\"password\":\"<password>\","
            + "\"pub_key\":\"<pub_key>\","
            + "\"priv_key\":\"<priv_key>\","
            + "\"key\":\"<key>\","
            + "\"secret\":\"<secret>\","
            + "\"password_pub_key\":\"<password_pub_key>\","
            + "\"question_id\":\"<question_id>\","
            + "\"device_ident\":\"<device_ident>\","
            + "\"email\":\"<email>\","
            + "\"first_name\":\"<first_name>\","
            + "\"last_name\":\"<last_name>\","
            + "\"device_name\":\"<device_name>\","
            + "\"platform\":\"<platform>\"" + "}", false),

    /**
     * Both query tokens go into the path, and there is no body.
     */
    VALIDATE_QUESTION("/usermanagement/validquestion"
            + "?username=<username>"
            + "&question_id=<question_id>",
            "GET", "application/x-www-form-urlencoded; charset=UTF-8", null, true),

    /**
     * Shorter than REGISTER: only identity and device fields plus force.
     */
    REGISTER_DEVICE("/usermanagement/register_device",
            "POST", "application/json; charset=UTF-8", "{\"username\":\"<username>\","
            + "\"device_ident\":\"<device_ident>\","
            + "\"platform\":\"<platform>\","
            + "\"device_name\":\"<device_name>\","
            + "\"force\":\"<force>\"" + "}", false),

    /**
     * Three include_ flags are sent as query tokens.
     */
    GET_USER_DATA("/usermanagement/getuserdata"
            + "?include_clouds=<include_clouds>"
            + "&include_questions=<include_questions>"
            + "&include_key=<include_key>",
            "GET", "application/x-www-form-urlencoded; charset=UTF-8", null, true),

    //Logs
    SEND_LOGS("/system/logerrors",
            "POST", "application/json; charset=UTF-8", "{\"input\":\"<input>\"}", false);

    /**
     * Path starting with /, possibly with an embedded query string of <name> tokens.
     */
    private final String url;

    /**
     * JSON template for POST constants; null for every GET constant.
     */
    private final String body;

    private final String methodType;

    private final String contentType;

    /**
     * Stored as given. It is true for seven GET constants, including HEARTBEAT and GET_PREFS,
     * whose paths have no tokens.
     */
    private final boolean urlParameterized;

    /**
     * The parameter order is url, methodType, contentType, body, flag, which differs from the
     * field order; every constant above passes its arguments in this order.
     */
    private ServerApiMethod(final String url, final String methodType, final String contentType,
            final String body, final boolean urlParameterized) {
        this.url = url;
        this.body = body;
        this.methodType = methodType;
        this.contentType = contentType;
        this.urlParameterized = urlParameterized;
    }

    public final String getUrl() {
        return url;
    }

    public final String getMethodType() {
        return methodType;
    }

    public final String getContentType() {
        return contentType;
    }

    public final String getBody() {
        return body;
    }

    public final boolean isUrlParameterized() {
        return urlParameterized;
    }

}
