package com.quavatro.cyvozo.tracker.annotation;

import com.quavatro.cyvozo.tracker.model.LogType;
import com.quavatro.cyvozo.tracker.model.TrackerPriority;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <DT>埋点注解.</DT>
 * <DT>
 * 键值与上报平台的表字段对应
 * </DT>
 */
@SuppressWarnings("unused")
@Target({ ElementType.TYPE, ElementType.LOCAL_VARIABLE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Track {

	/**
	 * 是否需要上报 md_path
	 */
	boolean needMdPath() default true;

	/**
	 * <xmp>
	 * 必填	是
	 * 事件大类，上报平台字段：md_etype
	 * 取值见 LogType
	 * </xmp>
	 */
	LogType md_etype();

	/**
	 * <xmp>
	 * 功能ID，上报平台字段：md_eid
	 * </xmp>
	 */
	String md_eid();

	/**
	 * 是否为实时日志
	 */
	boolean isRealTime() default false;

	/**
	 * <xmp>
	 * 上报数据的优先级
	 * </xmp>
	 */
	TrackerPriority md_priority() default TrackerPriority.Normal;

}
