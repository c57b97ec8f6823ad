/*
 * Turns one param entity into a request description. parse runs first and fills the url, params,
 * headers and cache, priority and retry settings. It takes routing data from an internal entity's
 * Path or from the class's Path annotation, then adds each instance field's non-null value as a
 * param through reflection. The getters only read what parse left behind. Common params come
 * lazily from the atom model unless set beforehand. The cache key hashes the url plus the params.
 * A second parse adds to the maps already filled.
 */
package com.quavatro.cyvozo.network.builder;

import android.text.TextUtils;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.atom.AtomModel;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.network.collection.Tuple3;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamByteEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.DefaultRetryStrategy;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;
import com.quavatro.cyvozo.network.utils.MD5Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the request from the entity's ParamEntityInternal.Path or its URLBuilder.Path annotation;
 * the entity's own fields become the params and the atom model gives the common params.
 */
public class DefaultURLBuilder implements URLBuilder {

    private static final String AES_KEY = "aesKey";

    private final LinkedHashMap<String, String> headerMap = new LinkedHashMap<>();
    /**
     * Request params in insertion order: paramsMap entries first, then aesKey, then entity fields.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    /**
     * Stays null until the caller sets it or getCommonParams fills it from the atom model.
     */
    private Map<String, String> atomParamsMap;
    private byte reqType = 0;
    private boolean parseSuccess;
    private String url;
    private String[] cacheIgnoreParams = new String[0];
    private Priority priority = Priority.NORMAL;
    /**
     * Ten minutes in ms (1000 × 60 × 10 = 600000), kept unless an internal entity's path sets its
     * own.
     */
    private long cacheTimeout = 1000 * 60 * 10;
    private boolean isRetry;

    public DefaultURLBuilder() {
    }

    public void setRequestType(byte reqType) {
        this.reqType = reqType;
    }

    public void setAtomParamsMap(Map<String, String> atomParamsMap) {
        this.atomParamsMap = atomParamsMap;
    }

    @Override
    public void parse(IParamEntity entity) {
        // Any exception, such as a reflection failure, leaves parseSuccess false instead of
        // propagating.
        try {
            String pathUrl;
            String urlKey;
            if (entity instanceof ParamEntityInternal) {
                ParamEntityInternal.Path path = ((ParamEntityInternal) entity).path;
                pathUrl = path.url;
                urlKey = path.urlKey;
                // A null ignore list keeps the empty default, so getCacheKey can always scan it.
                if (path.cacheIgoneParam != null) cacheIgnoreParams = path.cacheIgoneParam;
                priority = path.priority;
                cacheTimeout = path.cacheTimeout;
                isRetry = path.isRetry;
                Map<String, String> paramsMap = ((ParamEntityInternal) entity).paramsMap;
                if (paramsMap != null) params.putAll(paramsMap);
            } else {
                // For other entities only url and urlKey come from the annotation; priority,
                // timeout and retry keep their defaults. Without the annotation both stay null.
                Path path = entity.getClass().getAnnotation(Path.class);
                pathUrl = path == null ? null : path.url();
                urlKey = path == null ? null : path.urlKey();
            }
            String entityUrl = null;
            if (entity instanceof ParamEntity) {
                ParamEntity paramEntity = (ParamEntity) entity;
                entityUrl = paramEntity.requestUrl;
                if (paramEntity.headerMap != null) {
                    for (Object key : paramEntity.headerMap.keySet()) {
                        headerMap.put(String.valueOf(key), String.valueOf(paramEntity.headerMap.get(key)));
                    }
                }
                // Stored as an ordinary param named aesKey, so it also counts toward the cache key
                // unless it is ignored.
                if (paramEntity.aesKey != null) params.put(AES_KEY, paramEntity.aesKey);
            } else if (entity instanceof ParamByteEntity) {
                entityUrl = ((ParamByteEntity) entity).requestUrl;
            }
            // The entity's own requestUrl comes first, then the path url, then whatever
            // parseUrlInterceptor makes of urlKey. When all three are empty, url stays null and
            // the parse fails.
            if (!TextUtils.isEmpty(entityUrl)) {
                url = entityUrl;
            } else if (!TextUtils.isEmpty(pathUrl)) {
                url = pathUrl;
            } else if (!TextUtils.isEmpty(urlKey)) {
                url = parseUrlInterceptor(urlKey);
            }
            // Field values are added after paramsMap and aesKey, so a field with the same name
            // overwrites those entries.
            parseParams(collectFields(entity.getClass()), entity, params);
            parseSuccess = !TextUtils.isEmpty(url);
        } catch (Exception e) {
            parseSuccess = false;
        }
    }

    /**
     * The entity's own fields, from the class and its superclasses; the plumbing of ParamEntity,
     * static and transient fields are left out.
     */
    private static Map<String, Field> collectFields(Class<?> clazz) {
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            // The base classes' own fields are plumbing, not params. The for-update still runs on
            // continue, so the walk goes on past them.
            if (c == ParamEntity.class || c == ParamEntityInternal.class) continue;
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Walking up from the subclass, the first field of a name wins, so a subclass
                // field hides a same-named superclass field. requestUrl is left out because it
                // becomes the url, not a param.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || "requestUrl".equals(f.getName()) || fields.containsKey(f.getName())) {
                    continue;
                }
                // Required for private fields, which parseParams reads with Field.get.
                f.setAccessible(true);
                fields.put(f.getName(), f);
            }
        }
        return fields;
    }

    protected void parseParams(Map<String, Field> entityMap, IParamEntity entity, Map<String, Object> paramsMap) {
        if (entityMap == null) return;
        try {
            for (Map.Entry<String, Field> ety : entityMap.entrySet()) {
                Object value = ety.getValue().get(entity);
                // Null fields are left out. A primitive field is boxed, so a 0 or false is still
                // sent.
                if (value != null) paramsMap.put(ety.getKey(), value);
            }
        } catch (IllegalAccessException e) {
            // An access failure ends the loop, keeping the params read so far.
            e.printStackTrace();
        }
    }

    /**
     * Turns a url key into a url; the default takes the key as the url.
     */
    public String parseUrlInterceptor(String url) {
        // Runs only when neither requestUrl nor the path url is set; subclasses override it to map
        // a key to a url.
        return url;
    }

    @Override
    public boolean isParseSuccess() {
        return parseSuccess;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getCommonParams() {
        // Computed once and cached. Without an atom model an empty map is cached, so a model that
        // appears later is not used by this builder.
        if (atomParamsMap == null) {
            AtomModel model = AtomManager.getInstance().getAtomModel();
            atomParamsMap = model == null ? new LinkedHashMap<String, String>() : model.toNewMap();
        }
        return atomParamsMap;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    @Override
    public boolean isReTry() {
        return isRetry;
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        return new DefaultRetryStrategy();
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public byte getReqType() {
        return reqType;
    }

    @Override
    public String urlEncryption(String url) {
        return url;
    }

    /**
     * The url and the sorted params, without the ignored ones and the common params, hashed.
     */
    @Override
    public String getCacheKey() {
        // A TreeMap sorts the keys, so the same params in any insertion order give the same key.
        // Common params never enter it.
        TreeMap<String, String> keyParams = new TreeMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // With cacheIgnoreParams {"ts"}, params {b=2, ts=9, a=1} give url + "?{a=1, b=2}"
            // before hashing, so requests that differ only in ts share a cache entry.
            if (!Arrays.asList(cacheIgnoreParams).contains(entry.getKey())) {
                keyParams.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return MD5Utils.encode(url + "?" + keyParams);
    }

    @Override
    public long getCacheTimeout() {
        return cacheTimeout;
    }

    /**
     * The app's package name with the atom's ik_appid and ik_token, as IKSecureSignInterceptor
     * signs with the package name, ik_appid and ik_token.
     */
    @Override
    public Tuple3<String, String, String> getSecretInfo() {
        AtomModel model = AtomManager.getInstance().getAtomModel();
        // Without an atom model no secret is returned, which the URLBuilder contract treats as an
        // unsigned request.
        if (model == null) return null;
        return new Tuple3<>(GlobalContext.getPackageName(), model.getAppId(), model.getAppToken());
    }

    @Override
    public String getRSAPublicKey() {
        return null;
    }
}
