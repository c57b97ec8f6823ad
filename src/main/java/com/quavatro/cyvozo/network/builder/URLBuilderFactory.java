package com.quavatro.cyvozo.network.builder;

import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;

public class URLBuilderFactory {

    /**
     * The builder is the entity's own, else its path's, else a new one of the class its
     * annotation names, else a DefaultURLBuilder; it is then parsed from the entity.
     */
    public static URLBuilder build(IParamEntity entity) {
        URLBuilder builder = entity.getBuilder();
        if (builder == null && entity instanceof ParamEntityInternal && ((ParamEntityInternal) entity).path != null) {
            builder = ((ParamEntityInternal) entity).path.builder;
        }
        if (builder == null) {
            URLBuilder.Path path = entity.getClass().getAnnotation(URLBuilder.Path.class);
            try {
                builder = path != null ? path.builder().newInstance() : new DefaultURLBuilder();
            } catch (Exception e) {
                throw new IllegalStateException("can not create " + path.builder(), e);
            }
        }
        builder.parse(entity);
        return builder;
    }

    public static ParamEntityInternal.Path buildParamEntityPath(String rootUrl, Priority priority, URLBuilder builder) {
        ParamEntityInternal.Path path = new ParamEntityInternal.Path();
        path.url = rootUrl;
        path.priority = priority;
        path.builder = builder;
        return path;
    }
}
