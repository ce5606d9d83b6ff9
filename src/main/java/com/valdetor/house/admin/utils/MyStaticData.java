/*
 * Holds process-wide mutable state shared across the app. This includes the access token, device
 * id and login flag read by the HTTP helper, the push task id set by the push receiver, and lookup
 * maps from server code strings to display labels. The maps are filled once, in the static
 * initializer, when the class first loads. All fields are plain statics with no synchronization.
 */
package com.valdetor.house.admin.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:静态常量数据
 */
public class MyStaticData {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";


    public static final int pageNum = 11;
    /**
     * Empty means no token; MyHttpConn also treats null and the string "null" as absent and then
     * omits the token.
     */
    public static String access_token = "";
    public static boolean isFrist = true;//是否是第一次进入app
    public static boolean isVersionFrist = true;
    public static String device_id = "";//手机唯一标识码
    public static String mobile = "";
    /**
     * Gate for loginAgain, which sets it to false; only while it is true can the login redirect
     * run.
     */
    public static boolean istoLogin = true;
    public static String push_task_id = "";//移动推送 传过来的id
    public static String version_name = "";

    public static String user_name = "";//用户名

    public static String flag_mark = "1";//默认为1

    public static String staff_owner_id = "";


    public static Map<String, String> rentMap = new HashMap<String, String>();


    public static Map<String, String> sexMap = new HashMap<String, String>();


    public static Map<String, String> cardTaskMap = new HashMap<>();


    public static Map<String, String> cardStatusMap = new HashMap<>();


    public static Map<String, String> payWayMap = new HashMap<>();


    public static Map<String, String> cashStateMap = new HashMap<>();


    static {

        rentMap.put("0", "整租");
        rentMap.put("1", "分租");


        sexMap.put("1", "男");

        sexMap.put("2", "女");



        cardTaskMap.put("0", "开卡");
        cardTaskMap.put("1", "充值");
        cardTaskMap.put("2", "退卡");


        cardStatusMap.put("1", "使用中");
        cardStatusMap.put("2", "未使用");
        cardStatusMap.put("3", "已禁用");


        payWayMap.put("0", "线下支付");
        payWayMap.put("1", "微信支付");
        payWayMap.put("2", "银行卡快捷支付");


        cashStateMap.put("0", "申请中");
        cashStateMap.put("1", "平台处理中");
        cashStateMap.put("2", "平台驳回");
        cashStateMap.put("3", "提交第三方处理");
        cashStateMap.put("4", "第三方处理中");
        cashStateMap.put("5", "第三方处理成功");
        cashStateMap.put("6", "第三方处理失败");

    }
}
