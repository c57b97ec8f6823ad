package com.quavatro.cyvozo.network.builder;

import com.quavatro.cyvozo.network.collection.Tuple3;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request parsed from an IParamEntity: its url, common (atom) params, own params, headers and
 * the rules for retry, cache and signing.
 */
public interface URLBuilder {

    /**
     * Describes the request of an entity class: its url, or the key that gives it, and its builder.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Path {
        String url() default "";

        String urlKey() default "";

        Class<? extends URLBuilder> builder() default DefaultURLBuilder.class;
    }

    /**
     * Reads url, params and headers from the entity; isParseSuccess tells whether it worked.
     */
    void parse(IParamEntity entity);

    boolean isParseSuccess();

    String getUrl();

    Map<String, String> getCommonParams();

    Map<String, Object> getParams();

    /**
     * The same map on every call, so headers added while signing are sent.
     */
    LinkedHashMap<String, String> getHeaderMap();

    boolean isReTry();

    RetryStrategy getRetryStrategy();

    Priority getPriority();

    byte getReqType();

    String urlEncryption(String url);

    String getCacheKey();

    long getCacheTimeout();

    /**
     * (bundle id, access key id, access secret), or null when requests are not signed.
     */
    Tuple3<String, String, String> getSecretInfo();

    String getRSAPublicKey();
}
