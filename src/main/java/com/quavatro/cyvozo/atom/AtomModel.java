/*
 * Holds one set of device, app, locale and session values as strings and turns them into request
 * parameters in three shapes: a query-style string, a HashMap and an HttpParams, each in a plain
 * and a new variant. The plain variants emit devi, imsi, imei, icc and aid as stored. The new
 * variants pass those five through EncryptUtils.encrypt and rename them evid, msid, meid, eicc and
 * eaid, and every other key is the same in both. Fields are protected and are filled outside this
 * class. Each serializer ends with the extras held in exParams.
 */
package com.quavatro.cyvozo.atom;

import com.quavatro.cyvozo.atom.utils.EncryptUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AtomModel {

    private static final String TAG = "AtomModel";

    /**
     * Every string field starts as an empty string, so until it is set a serializer writes the key
     * with an empty value rather than null.
     */
    protected String aid = "";
    protected String ua = "";
    protected String imsi = "";
    protected String imei = "";
    protected String icc = "";
    protected String osversion = "";
    protected String dev_name = "";
    protected String smid = "";
    protected String oaid = "";//设备标识符
    protected String ik_token = "";
    protected String ik_appid = "";
    protected String conn = "";
    protected String mtid = "";
    protected String mtxid = "";
    protected String lca_lang = "";
    protected String lca_coun = "";
    protected String ongd = "";
    protected String atid = "";
    protected String lc = "";
    protected String cv = "";
    protected String cc = "";

    protected String devi = "";
    protected String vv = "";
    protected String logid = ""; //记录日志事件key


    protected String cpu = ""; //cpu 占比
    protected String ram = "";//运存使用占比
    protected String ndid = "";//虚拟机id
    protected String afid = "";

    protected String source_info = "";
    protected String proto = "";

    /**
     * Extra key/value pairs added after the fixed fields; as a ConcurrentHashMap it accepts
     * neither null keys nor null values, can be read while other threads write, and does not
     * iterate in insertion order.
     */
    protected final Map<String, String> exParams = new ConcurrentHashMap<>();
    /**
     * Index 0 holds the uid and index 1 the sid; both elements start as null, so until set the
     * string forms carry uid=null and sid=null and the maps hold null values. volatile covers
     * replacing the whole array, not writes to single elements.
     */
    protected volatile String[] uid_sid=new String[2];

    public String getLca_lang() {
        return lca_lang;
    }

    public String getLca_coun() {
        return lca_coun;
    }

    public String getOngd() {
        return ongd;
    }

    public String getAtid() {
        return atid;
    }

    public String getAppToken() {
        return ik_token;
    }

    public String getAppId() {
        return ik_appid;
    }

    public String getAid() {
        return aid;
    }

    public String getUa() {
        return ua;
    }

    public String getImsi() {
        return imsi;
    }

    public String getImei() {
        return imei;
    }

    public String getIcc() {
        return icc;
    }

    public String getOsversion() {
        return osversion;
    }

    public String getDev_name() {
        return dev_name;
    }

    public String getConn() {
        return conn;
    }

    public String getMtid() {
        return mtid;
    }

    public String getMtxid() {
        return mtxid;
    }

    public String getLc() {
        return lc;
    }

    public String getCv() {
        return cv;
    }

    public String getCc() {
        return cc;
    }

    /**
     * Reads the field separately from getSid, so a uid and sid fetched through the two getters can
     * come from different arrays if the field is replaced in between.
     */
    public String getUid() {
        return uid_sid[0];
    }

    public String getSid() {
        return uid_sid[1];
    }

    public String getDevi() {
        return devi;
    }

    public String getVv() {
        return vv;
    }

    public String getSmid() {
        return smid;
    }

    public String getLogid() {
        return logid;
    }

    public String getCpu() {
        return cpu;
    }

    public String getRam() {
        return ram;
    }

    public String getNdid() {
        return ndid;
    }

    public String getSource_info() {
        return source_info;
    }

    public String getProto() {
        return proto;
    }

    public String getOaid() {
        return oaid;
    }

    public String getAfid() {
        return afid;
    }

    /**
     * Computed the same way as the evid value written by the new serializers.
     */
    public String getEvid() {
        return EncryptUtils.encrypt(devi);
    }

    /**
     * Returns a new HashMap copied from exParams, so changes to the result do not reach this
     * model.
     */
    public Map<String, String> getExParams() {
        return new HashMap<>(exParams);
    }

    /**
     * Returns an empty string instead of null when the key is absent; key must not be null,
     * because ConcurrentHashMap.get rejects a null key.
     */
    public String getEx(String key) {
        String strEx = exParams.get(key);
        return strEx == null ? "" : strEx;
    }

    @Override
    public String toString() {
        // Builds key=value pairs joined by & in a fixed key order, with the extras at the end.
        // Only ua, mtid, mtxid, smid and logid pass through paramEncoder; every other value,
        // extras included, is appended as stored, so an & or = inside it is not escaped.
        StringBuffer buffer = new StringBuffer();

        // Reads the volatile reference once so uid and sid below come from the same array even if
        // the field is replaced meanwhile.
        String[] uid_sid= this.uid_sid;
        buffer.append("lc=" + lc);
        buffer.append("&");
        buffer.append("cv=" + cv);
        buffer.append("&");
        buffer.append("cc=" + cc);
        buffer.append("&");

        buffer.append("ua=" + paramEncoder(ua));
        buffer.append("&");
        buffer.append("uid=" + uid_sid[0]);
        buffer.append("&");
        buffer.append("sid=" + uid_sid[1]);
        buffer.append("&");
        buffer.append("devi=" + devi);
        buffer.append("&");

        buffer.append("imsi=" + imsi);
        buffer.append("&");
        buffer.append("imei=" + imei);
        buffer.append("&");
        buffer.append("icc=" + icc);
        buffer.append("&");
        buffer.append("conn=" + conn);
        buffer.append("&");

        buffer.append("vv=" + vv);
        buffer.append("&");
        buffer.append("aid=" + aid);
        buffer.append("&");
        buffer.append("osversion=" + osversion);
        buffer.append("&");

        buffer.append("mtid=" + paramEncoder(mtid));
        buffer.append("&");
        buffer.append("mtxid=" + paramEncoder(mtxid));
        buffer.append("&");
        buffer.append("proto=" + proto);
        // From here the separator is written inside each append instead of by a separate call; the
        // output has the same form.
        buffer.append("&smid=" + paramEncoder(smid));
        buffer.append("&logid=" + paramEncoder(logid));
        buffer.append("&cpu=" + cpu);
        buffer.append("&ram=" + ram);
        buffer.append("&ndid=" + ndid);
        buffer.append("&source_info=" + source_info);
        buffer.append("&dev_name=" + dev_name);
        buffer.append("&oaid=" + oaid);

        buffer.append("&ik_appid=" + ik_appid);
        buffer.append("&atid=" + atid);
        buffer.append("&ongd=" + ongd);
        buffer.append("&lca_lang=" + lca_lang);
        buffer.append("&lca_coun=" + lca_coun);

        // Extras follow the fixed keys, so an extra named like a fixed key, for example lc,
        // appears twice in the string.
        appendExParams(buffer);
        return buffer.toString();
    }

    /**
     * Same order as toString, except that devi, imsi, imei, icc and aid are replaced at the same
     * positions by their EncryptUtils.encrypt results under evid, msid, meid, eicc and eaid. Those
     * results skip paramEncoder and go in exactly as encrypt returns them.
     */
    public String toNewString() {
        StringBuffer buffer = new StringBuffer();

        String[] uid_sid= this.uid_sid;
        buffer.append("lc=" + lc);
        buffer.append("&");
        buffer.append("cv=" + cv);
        buffer.append("&");
        buffer.append("cc=" + cc);
        buffer.append("&");

        buffer.append("ua=" + paramEncoder(ua));
        buffer.append("&");
        buffer.append("uid=" + uid_sid[0]);
        buffer.append("&");
        buffer.append("sid=" + uid_sid[1]);
        buffer.append("&");
        buffer.append("evid=" + EncryptUtils.encrypt(devi));
        buffer.append("&");

        buffer.append("msid=" + EncryptUtils.encrypt(imsi));
        buffer.append("&");
        buffer.append("meid=" + EncryptUtils.encrypt(imei));
        buffer.append("&");
        buffer.append("eicc=" + EncryptUtils.encrypt(icc));
        buffer.append("&");
        buffer.append("conn=" + conn);
        buffer.append("&");

        buffer.append("vv=" + vv);
        buffer.append("&");
        buffer.append("eaid=" + EncryptUtils.encrypt(aid));
        buffer.append("&");
        buffer.append("osversion=" + osversion);
        buffer.append("&");

        buffer.append("mtid=" + paramEncoder(mtid));
        buffer.append("&");
        buffer.append("mtxid=" + paramEncoder(mtxid));
        buffer.append("&");
        buffer.append("proto=" + proto);
        buffer.append("&smid=" + paramEncoder(smid));
        buffer.append("&logid=" + paramEncoder(logid));
        buffer.append("&cpu=" + cpu);
        buffer.append("&ram=" + ram);
        buffer.append("&ndid=" + ndid);
        buffer.append("&source_info=" + source_info);
        buffer.append("&dev_name=" + dev_name);
        buffer.append("&oaid=" + oaid);

        buffer.append("&ik_appid=" + ik_appid);
        buffer.append("&atid=" + atid);
        buffer.append("&ongd=" + ongd);
        buffer.append("&lca_lang=" + lca_lang);
        buffer.append("&lca_coun=" + lca_coun);

        appendExParams(buffer);
        return buffer.toString();
    }

    /**
     * Appends each extra as &key=value in the map's iteration order. The length check writes the &
     * only when something comes before it; both callers have already written the fixed keys, so
     * there it always writes one.
     */
    private void appendExParams(StringBuffer buffer) {
        if (exParams != null && !exParams.isEmpty()) {
            Iterator<String> iterator = exParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key != null) {
                    // The key set is a live view: if another thread removes the key after the
                    // iterator returned it, get yields null, which is written as an empty value
                    // below.
                    String value = exParams.get(key);
                    if (buffer.length() > 0) {
                        buffer.append("&");
                    }
                    buffer.append(key);
                    buffer.append("=");
                    if (value == null) {
                        value = "";
                    }
                    buffer.append(value);
                }
            }
        }
    }

    /**
     * Fresh HashMap with the same keys as toString but no URL encoding, so ua, mtid and the others
     * go in as stored. putAll of the extras runs last, so an extra with a fixed key's name
     * replaces that value; an extra lc=fr overrides the model's lc.
     */
    public Map<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();

        String[] uid_sid= this.uid_sid;
        map.put("lc", lc);
        map.put("cv", cv);
        map.put("cc", cc);
        map.put("ua", ua);
        map.put("uid", uid_sid[0]);
        map.put("sid", uid_sid[1]);
        map.put("devi", devi);
        map.put("imsi", imsi);
        map.put("imei", imei);
        map.put("icc", icc);
        map.put("conn", conn);
        map.put("vv", vv);
        map.put("aid", aid);

        map.put("osversion", osversion);
        map.put("proto", proto);
        map.put("smid", smid);
        map.put("mtid", mtid);
        map.put("mtxid", mtxid);
        map.put("logid", logid);
        map.put("cpu", cpu);
        map.put("ram", ram);
        map.put("ndid", ndid);
        map.put("source_info", source_info);
        map.put("dev_name", dev_name);
        map.put("oaid", oaid);

        map.put("ik_appid", ik_appid);
        map.put("atid", atid);
        map.put("ongd", ongd);
        map.put("lca_lang", lca_lang);
        map.put("lca_coun", lca_coun);
        map.putAll(exParams);
        return map;
    }

    /**
     * Map form of toNewString: the five identifiers go in encrypted under their new keys,
     * everything else as in toMap, and extras again override fixed keys.
     */
    public Map<String, String> toNewMap() {
        HashMap<String, String> map = new HashMap<>();

        String[] uid_sid= this.uid_sid;
        map.put("lc", lc);
        map.put("cv", cv);
        map.put("cc", cc);
        map.put("ua", ua);
        map.put("uid", uid_sid[0]);
        map.put("sid", uid_sid[1]);
        map.put("evid", EncryptUtils.encrypt(devi));
        map.put("msid", EncryptUtils.encrypt(imsi));
        map.put("meid", EncryptUtils.encrypt(imei));
        map.put("eicc", EncryptUtils.encrypt(icc));
        map.put("conn", conn);
        map.put("vv", vv);
        map.put("eaid", EncryptUtils.encrypt(aid));

        map.put("osversion", osversion);
        map.put("proto", proto);
        map.put("smid", smid);
        map.put("mtid", mtid);
        map.put("mtxid", mtxid);
        map.put("logid", logid);
        map.put("cpu", cpu);
        map.put("ram", ram);
        map.put("ndid", ndid);
        map.put("source_info", source_info);
        map.put("dev_name", dev_name);
        map.put("oaid", oaid);

        map.put("ik_appid", ik_appid);
        map.put("atid", atid);
        map.put("ongd", ongd);
        map.put("lca_lang", lca_lang);
        map.put("lca_coun", lca_coun);
        map.putAll(exParams);
        return map;
    }

    /**
     * Fills an HttpParams with the same keys and raw values as toMap and ends with putAll of the
     * extras; how repeated keys or null values such as an unset uid are treated is up to
     * HttpParams.
     */
    public HttpParams toHttpParams() {
        HttpParams httpParams = new HttpParams();

        String[] uid_sid= this.uid_sid;
        httpParams.put("lc", lc);
        httpParams.put("cv", cv);
        httpParams.put("cc", cc);
        httpParams.put("ua", ua);
        httpParams.put("uid", uid_sid[0]);
        httpParams.put("sid", uid_sid[1]);
        httpParams.put("devi", devi);
        httpParams.put("imsi", imsi);
        httpParams.put("imei", imei);
        httpParams.put("icc", icc);
        httpParams.put("conn", conn);
        httpParams.put("vv", vv);
        httpParams.put("aid", aid);

        httpParams.put("osversion", osversion);
        httpParams.put("proto", proto);
        httpParams.put("smid", smid);
        httpParams.put("mtid", mtid);
        httpParams.put("mtxid", mtxid);
        httpParams.put("logid", logid);
        httpParams.put("cpu", cpu);
        httpParams.put("ram", ram);
        httpParams.put("ndid", ndid);
        httpParams.put("source_info", source_info);
        httpParams.put("dev_name", dev_name);
        httpParams.put("oaid", oaid);

        httpParams.put("ik_appid", ik_appid);
        httpParams.put("atid", atid);
        httpParams.put("ongd", ongd);
        httpParams.put("lca_lang", lca_lang);
        httpParams.put("lca_coun", lca_coun);
        httpParams.putAll(exParams);
        return httpParams;
    }

    /**
     * HttpParams form of toNewMap, with the same five identifiers encrypted and renamed.
     */
    public HttpParams toNewHttpParams() {
        HttpParams httpParams = new HttpParams();

        String[] uid_sid= this.uid_sid;
        httpParams.put("lc", lc);
        httpParams.put("cv", cv);
        httpParams.put("cc", cc);
        httpParams.put("ua", ua);
        httpParams.put("uid", uid_sid[0]);
        httpParams.put("sid", uid_sid[1]);
        httpParams.put("evid", EncryptUtils.encrypt(devi));
        httpParams.put("msid", EncryptUtils.encrypt(imsi));
        httpParams.put("meid", EncryptUtils.encrypt(imei));
        httpParams.put("eicc", EncryptUtils.encrypt(icc));
        httpParams.put("conn", conn);
        httpParams.put("vv", vv);
        httpParams.put("eaid", EncryptUtils.encrypt(aid));

        httpParams.put("osversion", osversion);
        httpParams.put("proto", proto);
        httpParams.put("smid", smid);
        httpParams.put("mtid", mtid);
        httpParams.put("mtxid", mtxid);
        httpParams.put("logid", logid);
        httpParams.put("cpu", cpu);
        httpParams.put("ram", ram);
        httpParams.put("ndid", ndid);
        httpParams.put("source_info", source_info);
        httpParams.put("dev_name", dev_name);
        httpParams.put("oaid", oaid);

        httpParams.put("ik_appid", ik_appid);
        httpParams.put("atid", atid);
        httpParams.put("ongd", ongd);
        httpParams.put("lca_lang", lca_lang);
        httpParams.put("lca_coun", lca_coun);
        httpParams.putAll(exParams);
        return httpParams;
    }

    /**
     * URL-encodes as UTF-8 in form style, where a space becomes + and a slash %2F, so a b/c turns
     * into a+b%2Fc. If encoding throws, as URLEncoder does on a null input, the error is logged
     * and the input comes back unchanged, so a null field is written as the text null.
     */
    private String paramEncoder(String param) {
        try {
            param = URLEncoder.encode(param, "UTF-8");
        } catch (Exception e) {
            IKLog.e(TAG, "paramEncoder Error: " + param);
        }
        return param;
    }

}
