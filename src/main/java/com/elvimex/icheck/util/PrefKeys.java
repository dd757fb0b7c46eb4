/*
 * Preference file names and key names shared across the app. Several file names are aliases for
 * prefsLoginInfo, so those data sets live in one file and stay separate only through their key
 * names.
 */
package com.elvimex.icheck.util;

/**
 * SharedPreferences 文件名与键名。
 * 同一份数据写入与读取用的名字必须一致：
 * 地址数据由 StartPageActivity 写入文件 addrDataKey，由 WeizhiActivity 从文件 prefsLoginInfo 读出；
 * 用户协议由 StartPageActivity 写入文件 prefsLoginInfo，由 RegisterActivity 从文件 softInfoKey 读出。
 * 所以 addrDataKey 与 softInfoKey 都等于 prefsLoginInfo。
 */
public class PrefKeys {
    // 文件名
    public static final String prefsLoginInfo = "LoginInfo";
    /**
     * Keys used with this file name share the LoginInfo file with sessionIdKey and userJsonKey, so
     * they must stay different from those keys.
     */
    public static final String addrDataKey = prefsLoginInfo;
    public static final String softInfoKey = prefsLoginInfo;
    public static final String cardTypeKey = "CardType";
    public static final String cardUpdateTimeKey = "CardUpdateTime";
    // 手机信息：文件名与键名相同
    public static final String prefsPhoneInfo = "PhoneInfo";
    // 手机参数：文件名与键名相同
    public static final String mobileParamKey = "MobileParam";
    // 本地设置：文件名与键名相同
    public static final String appConfigKey = "AppConfig";

    // 键名
    public static final String sessionIdKey = "sessionId";
    public static final String userJsonKey = "userJson";
    public static final String addrVersionKey = "addrVersion";
    public static final String addrStringKey = "addrString";
    public static final String userAgreementVersionKey = "userAgreementVersion";
    public static final String userAgreementContentKey = "userAgreementContent";
    public static final String guideContentKey = "guideContent";
}
