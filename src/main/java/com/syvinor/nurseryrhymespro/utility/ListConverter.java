/*
 * Converts between string lists and either JSON array text or "/"-separated strings. String2List
 * and list2String drop repeated items, while the Game variants keep every item in order.
 */
package com.syvinor.nurseryrhymespro.utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import logging.Logger;

public class ListConverter {

    public static ListConverter mInstance = null;

    public static ListConverter getInstance() {
        if (mInstance == null) {
            mInstance = new ListConverter();
        }
        return mInstance;
    }

    /**
     * A parse error is caught and printed, so malformed JSON gives an empty list rather than an
     * exception.
     */
    public ArrayList<String> JSONArray2List(String str) {
        ArrayList<String> mArrayList = new ArrayList<>();
        try {
            JSONArray mJsonArray = new JSONArray(str);
            for (int i = 0; i < mJsonArray.length(); i++) {
                mArrayList.add(mJsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mArrayList;
    }

    public ArrayList<String> String2List(String str) {
        ArrayList<String> itemsList = new ArrayList<>();
        // String.split drops trailing empty parts, so "a/b/" from list2String comes back as [a,
        // b]. An empty input gives one empty item.
        String[] itemList = str.split("/");
        for (String item : itemList) {
            if (!itemsList.contains(item)) {
                itemsList.add(item);
                Logger.log("", "getPlaylist0 " + item);
            }
        }
        return itemsList;
    }
    public ArrayList<String> String2ListGame(String str){
        ArrayList<String> itemsList=new ArrayList<String>();
        String[] itemList=str.split("/");
        for(String item:itemList){


            itemsList.add(item);
            Logger.log("","getPlaylist0 "+item);


        }
        return itemsList;
    }

    /**
     * The repeat check is a substring test on the text built so far, so an item contained in an
     * earlier one is skipped: ["apple", "app"] gives "apple/". Each kept item ends with "/", and
     * an empty list gives "".
     */
    public String list2String(List<String> studentList) {
        String str = "";
        for (String stud : studentList) {
            if (!str.contains(stud))
                str += stud + "/";
        }
        return str;
    }
    /**
     * Every item is appended with a trailing "/", repeats included, which String2ListGame
     * reverses.
     */
    public String list2StringGame(List<String> studentList){
        String str="";
        for(String stud:studentList) {
            str += stud + "/";
        }
        return str;
    }
}
