package com.quavatro.inke.base.track;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注需要埋点的数据结构对象类型， Object
 * 标注方式有两种：
 * <ul>
 * <li>
 *     直接标注到上报的数据结构（pojo/javabean类）上，表示该数据结构需要进行生成埋点数据，</li>
 * <li>如果一些参数作为公共的，比如某些bannerId等， 支持将其标注到<code>local variable</code>上， 表示埋点直接基于变量生成是数据</li>
 * </ul>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE, ElementType.LOCAL_VARIABLE})
public @interface Track {

    /**
     * 事件日志空间
     */
    String md_eid();

    /**
     * 日志类型
     */
    LogType md_etype();

    /**
     * 是否必须实时发送
     */
    boolean isRealTime();

    /**
     * 是否携带路径信息
     */
    boolean isCarryPathInfo() default false;
}
