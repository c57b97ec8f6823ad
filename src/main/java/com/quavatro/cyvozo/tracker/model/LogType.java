/*
 * Enum of event categories, each carrying a lower-case name from its constructor (for example
 * Click gives "click"); a read-only map from constant to name is built once when the enum class
 * initializes.
 */
package com.quavatro.cyvozo.tracker.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum LogType implements Serializable {

    /**
     * 此字段用来统计控件点击事件，一般在ui层面。
     */
    Click("click"),

    /**
     * 访问页面
     */
    Visit("visit"),

    /**
     * 基础（start、active、kill）
     */
    Basic("basic"),

    /**
     * 质量
     */
    Quality("quality"),

    /**
     * 用户操作
     */
    Action("action"),

    /**
     * 批量上报
     */
    Batch("batch"),

    //其他
    Other("other");

    @Deprecated
    public static final Map<LogType, String> type2NameMap = Collections.unmodifiableMap(getType2NameMap());

    private final String mName;

    LogType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Deprecated
    public static String getName(LogType item) {
        return item.getName();
    }

    private static HashMap<LogType, String> getType2NameMap() {

        HashMap<LogType, String> result = new HashMap<>();

        for (LogType item : values()) {
            if (item != null) {
                result.put(item, item.getName());
            }
        }
        return result;
    }
}
