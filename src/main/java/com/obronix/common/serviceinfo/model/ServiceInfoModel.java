package com.obronix.common.serviceinfo.model;

import java.util.ArrayList;

/**
 * A set of service URLs with the md5 the server gives that set.
 */
public class ServiceInfoModel {
    public String md5;
    public ArrayList<ServerUrlModel> urls;
}
