/*
 * Holds the field names, value prefixes, request paths and full request URLs used by the SDK, all
 * as static members. Several members are static but not final, so code elsewhere can reassign them
 * and every later reader sees the new value. The URL members are assembled once, when the class
 * loads, by joining a private host constant with a path constant.
 */
package com.chuanglan.shanyan_sdk.params;

public class SdkConstants {
    /**
     * Not final, unlike the keys further down, so this value can be changed at runtime.
     */
    public static String userDataKey = "ud";


    public static String versionInfoKey = "vs";

    public static String typeKey = "tp";

    public static String nltKey = "nlt";

    /**
     * The short keys i1 to i9 sit beside descriptively named keys; nothing in this class connects
     * them, so each is a separate constant.
     */
    public static final String keyInfo1 = "i1";
    /**
     * appId标识
     */
    public static final String appIdKey = "appId";
    public static final String keyInfo2 = "i2";
    /**
     * 随机数标识
     */
    public static final String randomsKey = "randoms";
    public static final String keyInfo3 = "i3";
    /**
     * 客户类型
     */
    public static final String clientKey = "client";
    public static final String keyInfo5 = "i5";
    /**
     * 版本号
     */
    public static final String versionKey = "version";
    public static final String keyInfo6 = "i6";
    /**
     * 设备信息
     */
    public static final String deviceKey = "device";
    public static final String keyInfo7 = "i7";
    public static final String keyInfo8 = "i8";
    /**
     * 包名
     */
    public static final String packageNameKey = "packageName";
    public static final String keyInfo9 = "i9";
    /**
     * 签名
     */
    public static final String packageSignKey = "packageSign";
    public static final String keyA7 = "a7";
    public static final String keyA8 = "a8";
    public static final String keyAb = "ab";
    public static final String keyAc = "ac";
    public static final String keyA5 = "a5";
    public static final String keyR1 = "r1";
    /**
     * An int, unlike the string constants around it.
     */
    public static final int defaultFlag = 0;
    /**
     * Joined to the primary host below to form accountInitUrl.
     */
    public static final String accountInitPath = "/flash/thin/accountInit/v3";

    public static final String keyR3 = "r3";
    public static final String keyR4 = "r4";
    public static final String keyR5 = "r5";
    /**
     * Holds the same string as keyR5, so both select the same field.
     */
    public static final String keyR5Alt = "r5";
    public static final String keyR6 = "r6";
    public static final String keyR7 = "r7";
    public static final String keyR8 = "r8";
    public static final String keyR9 = "r9";
    public static final String keyRa = "ra";
    public static final String keyRb = "rb";
    public static final String keyRc = "rc";
    public static final String keyRd = "rd";
    public static final String keyRh = "rh";
    public static final String keyRi = "ri";
    public static final String keyRj = "rj";
    public static final String keyRk = "rk";
    /**
     * rm
     */
    public static final String keyRm = "rm";
    /**
     * rn
     */
    public static final String keyRn = "rn";
    public static final String keyRo = "ro";
    public static final String keyRp = "rp";
    public static final String keyRq = "rq";

    public static final String keyRs = "rs";

    public static final String keyRt = "rt";
    public static final String keyRw = "rw";
    public static final String keyRx = "rx";
    public static final String keyRy = "ry";

    public static final String keySc = "sc";
    public static final String keyRz = "rz";
    public static final String keyS1 = "s1";
    public static final String keyS2 = "s2";

    /**
     * url
     */
    private static final String primaryHost = "https://sy.cl2m.cn";
    /**
     * Used only to build logUrl; the two account-init URLs use the primary host.
     */
    private static final String fallbackHost = "https://sysdk.cl2009.com";
    /**
     * Built once when the class loads and not final, so it can later be replaced as a whole; the
     * v4 URL below works the same way.
     */
    public static String accountInitUrl = primaryHost + accountInitPath;
    public static final String accountInitV4Path = "/flash/accountInit/v4";
    public static String accountInitV4Url = primaryHost + accountInitV4Path;
    /**
     * Final, unlike the two account-init URLs, so it cannot be replaced at runtime.
     */
    public static final String logUrl = fallbackHost + "/log/fdr/v3";
    /**
     * token
     */
    public static String tokenKey = "token";


    /**
     * Field names from here to gwAuthKey are all non-final static strings.
     */
    public static String resultCodeKey = "resultCode";
    /**
     * desc
     */
    public static String descKey = "desc";
    /**
     * traceId
     */
    public static String traceIdKey = "traceId";
    /**
     * innerCode
     */
    public static String innerCodeKey = "innerCode";
    /**
     * innerDesc
     */
    public static String innerDescKey = "innerDesc";
    /**
     * message
     */
    public static String messageKey = "message";
    /**
     * result
     */
    public static String resultKey = "result";
    /**
     * msg
     */
    public static String msgKey = "msg";
    /**
     * data
     */
    public static String dataKey = "data";
    public static String accessCodeKey = "accessCode";
    /**
     * fakeMobile
     */
    public static String fakeMobileKey = "fakeMobile";
    /**
     * gwAuth
     */
    public static String gwAuthKey = "gwAuth";

    /**
     * Each prefix ends in a comma, so joining uPrefix with "x" gives "u,x".
     */
    public static String uPrefix = "u,";
    public static String tPrefix = "t,";
    public static String mPrefix = "m,";

    public static String prefixA = "A";

    /**
     * Short non-final keys, used as they stand.
     */
    public static String apKey = "ap";

    public static String tkKey = "tk";

    public static String auKey = "au";

    public static String ddKey = "dd";
}
