package com.syvinor.nurseryrhymespro.roomdb;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.Gson;

public class StringListConverter {


    /**
     * Convert The Array List Of type String to String
     * @param list type String Array List
     * @return String
     */
    public static String fromArrayList(ArrayList<String> list)
    {
        Gson gson = new Gson();
        return gson.toJson(list);
    }


    /**
     * Convert The String to Array List Of type String
     * @param rawString type String
     * @return ArrayList<String>
     */
    public static ArrayList<String> fromString(String rawString)
    {
        Gson gson = new Gson();
        // The anonymous subclass keeps the full ArrayList<String> type at runtime, which a plain
        // ArrayList.class would lose to erasure.
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return (gson.fromJson(rawString, type));
    }
}
