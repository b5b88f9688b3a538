package com.syvinor.nurseryrhymespro.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Turns the plist JSON text into the maps the stores read: each object becomes a LinkedHashMap in
 * the file's key order, each array an ArrayList, and other values stay as parsed.
 */
public class PlistDataParser {

    public LinkedHashMap<String, Object> getData(String plistData) throws JSONException {
        return toMap(new JSONObject(plistData));
    }

    private LinkedHashMap<String, Object> toMap(JSONObject jsonObject) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(jsonObject.opt(key)));
        }
        return map;
    }

    private ArrayList<Object> toList(JSONArray jsonArray) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(toValue(jsonArray.opt(i)));
        }
        return list;
    }

    private Object toValue(Object value) {
        if (value instanceof JSONObject)
            return toMap((JSONObject) value);
        if (value instanceof JSONArray)
            return toList((JSONArray) value);
        return value == JSONObject.NULL ? null : value;
    }
}
