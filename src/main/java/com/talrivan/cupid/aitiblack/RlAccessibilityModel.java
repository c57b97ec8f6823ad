/*
 * Serializable holder for one accessibility service and the app that owns it. The SerializedName
 * annotations fix the snake_case keys Gson writes and reads. Renaming a Java field leaves the JSON
 * unchanged, but editing an annotation changes the key.
 */
package com.talrivan.cupid.aitiblack;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RlAccessibilityModel implements Serializable {

    @SerializedName("service_id")
    String serviceId;

    @SerializedName("service_desc")
    String serviceDescription;

    @SerializedName("service_package_name")
    String servicePackageName;

    @SerializedName("service_class_name")
    String serviceClassName;

    @SerializedName("service_process_name")
    String serviceProcessName;


    @SerializedName("app_name")
    String appName;

    @SerializedName("app_package_name")
    String appPackageName;

    @SerializedName("app_class_name")
    String appClassName;

    @SerializedName("app_process_name")
    String appProcessName;

}
