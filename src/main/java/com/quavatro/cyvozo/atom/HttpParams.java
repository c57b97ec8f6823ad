/*
 * Collects request parameters in one JSONObject and renders them as JSON text or as a URL-encoded
 * query string. Each put overload writes into the same jobj and returns this for chaining, and it
 * drops null keys, null object values and values org.json rejects without raising an error. The
 * JSONObject subclass keeps the entries across Java serialization by carrying them as JSON text.
 */
package com.quavatro.cyvozo.atom;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http 请求参数
 */
public class HttpParams implements Serializable {

    private static final long serialVersionUID = 371097199844879666L;

    /**
     * getJsonObj and toJson return this same live object, so changes made through it show up in
     * every later render.
     */
    JSONObject jobj = new InKeJSONObject();

    private class InKeJSONObject extends JSONObject implements Serializable {

	private static final long serialVersionUID = 9105657657077744500L;

	/**
	 * Entries are carried as the toString JSON text after the default fields; readObject parses
	 * that text back and copies each key into this object, and a parse failure becomes
	 * InvalidObjectException.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
	    out.defaultWriteObject();
	    out.writeObject(toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	    in.defaultReadObject();
	    String json = (String) in.readObject();
	    try {
		JSONObject src = new JSONObject(json);
		Iterator<String> it = src.keys();
		while (it.hasNext()) {
		    String key = it.next();
		    put(key, src.get(key));
		}
	    } catch (JSONException e) {
		throw new InvalidObjectException(e.getMessage());
	    }
	}

    }

    public JSONObject getJsonObj() {
	return jobj;
    }

    public HttpParams put(String key, String value) {
	if (key == null || value == null)
	    return this;

	try {
	    jobj.put(key, value);
	} catch (JSONException e) {
	}
	return this;
    }

    public HttpParams put(String key, JSONArray value) {
	if (key == null || value == null)
	    return this;
	try {
	    jobj.put(key, value);
	} catch (JSONException e) {
	}
	return this;
    }

    public HttpParams put(String key, JSONObject value) {
	if (key == null || value == null)
	    return this;
	try {
	    jobj.put(key, value);
	} catch (JSONException e) {
	}
	return this;
    }

    public HttpParams put(String key, int value) {
	if (key == null)
	    return this;
	try {
	    jobj.put(key, value);
	} catch (JSONException e) {
	}
	return this;
    }

    public HttpParams put(String key, boolean value) {
	if (key == null)
	    return this;

	try {
	    jobj.put(key, value);
	} catch (JSONException e) {
	}
	return this;
    }

    public HttpParams put(String key, long value) {
	if (key == null)
	    return this;
	try {
	    jobj.put(key, value);
	} catch (JSONException e) {
	}
	return this;
    }

    /**
     * JSONObject.put throws for a NaN or infinite double, so such a value is silently left out.
     */
    public HttpParams put(String key, double value) {
	if (key == null)
	    return this;
	try {
	    jobj.put(key, value);
	} catch (JSONException e) {
	}
	return this;
    }

    /**
     * Each pair goes through put(String, String), so entries with a null key or null value are
     * skipped; a null or empty map changes nothing.
     */
    public HttpParams putAll(Map<String, String> map) {
	if (map == null || map.isEmpty())
	    return this;
	for (String key : map.keySet()) {
	    put(key, map.get(key));
	}
	return this;
    }

    /**
     * JSONObject.get throws for a missing key, and that becomes null here; a present value keeps
     * its stored type, e.g. an Integer after put(key, 5).
     */
    public Object get(String key) {
	try {
	    return jobj.get(key);
	} catch (JSONException e) {

	}
	return null;
    }

    public String toJsonString() {
	return jobj.toString();
    }

    public JSONObject toJson() {
	return jobj;
    }

    /**
     * Pairs are joined with '&' in the order jobj.keys() yields. Values are UTF-8 URL-encoded but
     * keys are not, and optString renders non-string values as text, so q="a b" and n=1 give
     * q=a+b&n=1.
     */
    public String toUrlString() {
	Iterator<String> it = jobj.keys();
	StringBuilder sb = new StringBuilder();
	while (it.hasNext()) {
	    String key = it.next();
	    String value = jobj.optString(key);
	    if (value != null) {
		if (sb.length() > 0) {
		    sb.append("&");
		}
		sb.append(key);
		sb.append("=");
		try {
		    sb.append(URLEncoder.encode(value, "utf-8"));
		} catch (UnsupportedEncodingException e) {

		}
	    }
	}
	return sb.toString();
    }

    /**
     * Logging or concatenating the object therefore shows the query-string form, not JSON.
     */
    @Override
    public String toString() {
	return toUrlString();
    }
}
