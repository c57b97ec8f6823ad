/*
 * Mutable holder for three location strings, each empty by default.
 */
package com.wellara.conn.adapter.location;

public class LocationInfo {
    public String coutry = "";
    public String provience = "";
    public String city = "";
}
