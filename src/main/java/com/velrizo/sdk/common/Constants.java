/*
 * Turns the result codes that reach IGHomeApi callbacks into the fixed message text that goes with
 * them. GHomeApiBase and GHomeChannelBase use it when they report their own error codes.
 */
package com.velrizo.sdk.common;

public class Constants {

    /**
     * The message that goes with each result code a channel reports.
     */
    public static String getErrorMsg(int code) {
        switch (code) {
            case 0:
                return "成功";
            case 1:
                return "注销成功";
            case 3:
                return "切换帐户登录成功";
            case -100:
                return "取消登录";
            case -10869601:
                return "网络请求失败";
            case -10869602:
                return "服务器返回错误";
            case -10869604:
                return "支付失败";
            case -10869605:
                return "支付处理中";
            case -10869608:
                return "登录失败";
            case -10869609:
                return "支付已取消";
            case -10869610:
                return "初始化失败";
            case -10869613:
                return "不支持的扩展命令";
            // A code not listed above, such as 2 or -10869603, gets this default message.
            default:
                return "未知错误";
        }
    }
}
