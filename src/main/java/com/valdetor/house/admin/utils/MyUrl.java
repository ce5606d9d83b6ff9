/*
 * Builds the full request URL for each server operation the app calls and exposes it as a public
 * static string. Each URL is one of two base strings with a path appended; the bases are read from
 * the JVM system properties "house.api" and "house.api.remote", with a built-in default if a
 * property is absent. Java runs static initializers in textual order, so the two bases are set
 * before any URL that uses them. Because every URL is built once when the class loads, a property
 * must be set before the class is first touched for the override to take effect.
 */
package com.valdetor.house.admin.utils;

/**
 * All fields are public, static and not final, so any code can reassign them. Reassigning key or
 * key_remote after class load leaves every URL already built from the old value unchanged.
 */
public class MyUrl {

    public static String key = System.getProperty("house.api", "https://app.lockvendor.example/app/");

    /**
     * A second base, read from its own property and following the same trailing-slash rule. It is
     * used only by the URLs in the remote block further down, so overriding it changes none of the
     * URLs built from key.
     */
    public static String key_remote = System.getProperty("house.api.remote", "https://http.lockvendor.example/app/");

    //发送验证码
    public static String sms_send_url = key + "n/sms/send";
    //验证验证码
    public static String sms_validate_url = key + "n/sms/validate";

    /**
     * This URL only asks the server for its current time. It appears to serve as a reachability
     * probe, since net_test_remote_url sends the same path to the remote base.
     */
    public static String net_test_url = key + "deviceManage/getCurrentTime";

    /**
     * The version check path is built from key like most other URLs, so it moves with the
     * "house.api" override.
     */
    public static String get_version_url = key + "n/versionController/selectVersionForAndroid";
    /**
     * This URL and tos_url are fixed strings that use neither base, so neither system property
     * changes them. They use plain http, while both default bases use https.
     */
    public static String readme_url = "http://content.lockvendor.example/readmeforlandloard.html";
    /**
     * This URL is fixed in the same way as readme_url, so changing either base property leaves it
     * as written.
     */
    public static String tos_url = "http://content.lockvendor.example/tos.html";
    


    /************************模块： 登录/注册/忘记密码******************************/
    //登录
    public static String login_url = key + "n/login/mobileLogin";
    //注册
    public static String regist_url = key + "n/login/register";
    //修改密码
    public static String forget_password_url = key + "n/login/updatePassword";


    /************************模块： 首页******************************/
    //获取个人信息url
    public static String user_info_url = key + "userManage/getUserInfo";
    //更新个人信息url
    public static String user_update_url = key + "userManage/updateUserInfo";
    //个人中心统计
    public static String user_mine_url = key + "ownerReport/ownerMine";
    //房源闲置
    public static String house_empty_list_url = key + "houseController/selectIdleHouseList";

    //今日预计收入
    public static String income_day_url = key + "ownerReport/countRechargeInfoByDay";

    //本月预计收入
    public static String income_month_url = key + "ownerReport/countRechargeInfoByMonth";

    //预收账款
    //今日预收款
    public static String tocome_day_url = key + "ownerReport/countChargeInfoByDay";

    //本月预收款
    public static String tocome_month_url = key + "ownerReport/countChargeInfoByMonth";

    //按房源统计预收款
    public static String tocome_house_url = key + "ownerReport/countChargeHouseInfo";

    //查询员工信息
    public static String staff_owner_url = key + "ownerReport/selectStaffOwner";

    //修改密码
    public static String update_password_url = key + "userManage/updatePassword";

    /************************模块：房源管理的接口******************************/
    //修改员工信息
    public static String staff_owner_update_url = key + "userManage/updateStaffOwner";

    //新增省市区
    public static String add_city_url = key + "userAddressController/addCity";

    //查询省市区
    public static String select_city_url = key + "userAddressController/selectCity";

    //新增小区
    public static String add_village_url = key + "userVillageController/addVillage";

    //新增房子
    public static String add_house_url = key + "houseController/addHouse";

    //查询房子
    public static String select_houses_url = key + "houseController/selectHouses";

    //新增房间
    public static String add_room_url = key + "houseController/addHouseRoom";

    //删除房子
    public static String delete_hosue_url = key + "houseController/deleteHouseById";

    //删除房间
    public static String delete_room_url = key + "houseController/deleteRoomById";

    //修改房间
    public static String update_room_url = key + "houseController/updateRoomByRoomId";

    //查询用电户
    public static String romm_list_url = key + "houseController/selectHouseRoomById";

    //查询房子详情
    public static String house_detail_url = key + "houseController/selectHouseById";

    //修改房子信息
    public static String update_house_url = key + "houseController/updateHouseById";

    //查询房子的租户
    public static String house_get_tenant_url = key + "houseController/selectRendersById";

    //查询在用房源
    public static String house_using_url = key + "houseController/selectUsingHouses";

    //查询房子
    public static String house_select_url = key + "userAddressController/selectHouse";

    //查询用电户
    public static String room_list_url = key + "houseController/selectRoomDetailByHouseId";

    /************************模块：租客管理******************************/
    //新增租客
    public static String add_render_url = key + "renderController/addRender";

    //入住房屋
    public static String add_render_house_url = key + "renderController/updateRenderHouseInfo";

    //租客列表
    public static String select_render_url = key + "renderController/selectRenders";

    //修改租客
    public static String update_render_url = key + "renderController/updateRender";

    //退房
    public static String back_render_house_url = key + "renderController/checkOutHouseInfo";

    //租客详情
    public static String render_infor_url = key + "renderController/selectRenderById";

    //租客租房详情
    public static String render_detail_url = key + "renderController/selectRenderDetailsId";

    //在住租客
    public static String render_using_url = key + "renderController/selectUsingRenders";

    /************************模块：卡管理******************************/
    //开卡
    public static String card_manager_add_url = key + "cardTaskController/addOpenCardTask";

    //申请退卡
    public static String card_manager_return_url = key + "cardTaskController/refundCardTask";

    //卡列表
    public static String card_list_url = key + "cardController/selectCardList";

    //黑名单列表
    public static String card_black_list_url = key + "cardController/selectCardBlackList";

    //加入黑名单
    public static String card_black_add_url = key + "cardController/updateCardBlackList";

    //卡信息
    public static String card_detail_url = key + "cardController/selectCardById";

    //未使用的卡
    public static String card_unusing_url = key + "cardController/selectUnusingCards";

    //充值
    public static String card_manager_recharge_url = key + "cardTaskController/rechargeCardTask";

    //移除黑名单
    public static String card_black_remove_url = key + "cardController/removeCardBlackList";

    //卡充值列表
    public static String card_charge_record_url = key + "cardController/selectCardChargeInfo";

    //卡管理记录
    public static String card_logger_record_url = key + "cardController/selectCardLoggerInfo";

    //取消申请
    public static String card_task_cancel_url = key + "cardTaskController/cancelCardTask";

    //提交卡任务申请
    public static String card_task_apply_url = key + "cardTaskController/applyCardTask";

    //写卡完成
    public static String card_task_written_url = key + "cardTaskController/writtenCardTask";

    //退卡完成
    public static String card_task_finished_url = key + "cardTaskController/finishedCardTask";

    //退卡失败
    public static String card_task_canceled_url = key + "cardTaskController/canceledCardTask";

    //同意申请
    public static String card_task_agree_url = key + "cardTaskController/agreeCardTask";

    //获取卡任务详情
    public static String card_task_detail_url = key + "cardTaskController/ownerCardTaskById";

    /************************模块：设备管理******************************/

    public static String rechange_save_url = key + "deviceManage/saveRechargeDevice";

    /**
     * This path and charge_list_url both end in "selectDeviceList" but sit under different
     * controllers (deviceManage and chargeDeviceManage). Swapping the two would query the other
     * kind of device.
     */
    public static String rechange_list_url = key + "deviceManage/selectDeviceList";

    /**
     * The same chargeDeviceManage path is also built against key_remote as charge_save_remote_url,
     * so a change to the path here has to be made there as well.
     */
    public static String charge_save_url = key + "chargeDeviceManage/saveChargeDevice";

    public static String charge_list_url = key + "chargeDeviceManage/selectDeviceList";


    /**
     * This URL and operate_logger_url both use chargeDeviceManage paths ending in "ByDeviceId".
     * Which of them to use depends only on which path the server maps to charge info and which to
     * start logs.
     */
    public static String operate_charg__url = key + "chargeDeviceManage/selectChargeInfoByDeviceId";

    public static String operate_logger_url = key + "chargeDeviceManage/selectStartLoggerByDeviceId";

    //查询地域
    public static String select_user_city_url = key + "userAddressController/selectUserCityList";
    /**
     * County lookups go to userAddressController, like city lookups, but village lookups on the
     * next line go to userVillageController. The three form a city, county, village chain.
     */
    public static String select_user_county_url = key + "userAddressController/selectUserCountyList";
    /**
     * Village lists are fetched by county through a different controller than the city and county
     * lists. Its remote copy, select_user_village_remote_url, uses the same path.
     */
    public static String select_user_village_url = key + "userVillageController/selectVillageListByCountyId";

    //外网
    public static String net_test_remote_url = key_remote + "deviceManage/getCurrentTime";
    /**
     * Each URL in this block repeats a path from a key-based field but is built on key_remote.
     * This one mirrors charge_save_url, and the next one mirrors rechange_save_url.
     */
    public static String charge_save_remote_url = key_remote + "chargeDeviceManage/saveChargeDevice";
    /**
     * This is the remote twin of rechange_save_url, built from the same deviceManage save path.
     */
    public static String rechange_save_remote_url = key_remote + "deviceManage/saveRechargeDevice";

    /**
     * These three remote region lookups copy the paths of the key-based city, county and village
     * fields. Keeping each pair's paths identical keeps the two servers addressed the same way.
     */
    public static String select_user_city_remote_url = key_remote + "userAddressController/selectUserCityList";
    public static String select_user_county_remote_url = key_remote + "userAddressController/selectUserCountyList";
    public static String select_user_village_remote_url = key_remote + "userVillageController/selectVillageListByCountyId";

    /**
     * This is the remote twin of house_select_url, using the same userAddressController path on
     * key_remote.
     */
    public static String house_select_remote_url = key_remote + "userAddressController/selectHouse";
    /**
     * This mirrors romm_list_url (selectHouseRoomById), not room_list_url, which uses the
     * different path selectRoomDetailByHouseId.
     */
    public static String romm_list_remote_url = key_remote + "houseController/selectHouseRoomById";

    //新增员工
    public static String staff_add_url = key + "staffManager/saveStaff";
    //修改员工
    public static String staff_update_url = key + "staffManager/updateStaff";
    //员工详情
    public static String staff_info_url = key + "staffManager/selectStaffInfo";
    //员工列表
    public static String staff_list_url = key + "staffManager/selectStaffs";
    //失效
    public static String staff_disable_url = key + "staffManager/updateDisableStaff";
    //取消失效
    public static String staff_enable_url = key + "staffManager/updateEnableStaff";
    //删除员工
    public static String staff_detele_url = key + "staffManager/deleteStaff";

    //获取用户钱包
    public static String wallet_url = key + "walletController/selectWalletInfo";

    //钱包提现
    public static String wallet_draw_url = key + "withdrawOrderController/addWithdrawOrder";
    //提现详情
    public static String wallet_draw_info_url = key + "withdrawOrderController/selectWithdrawInfo";

    //提现记录
    public static String wallet_draw_list_url = key + "withdrawOrderController/selectWithdrawList";
    //修改银行卡
    public static String bank_edit_url = key + "bankController/updateBankById";
    //删除银行卡
    public static String bank_delete_url = key + "bankController/deleteBankById";

}
