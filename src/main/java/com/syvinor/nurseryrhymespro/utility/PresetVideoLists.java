package com.syvinor.nurseryrhymespro.utility;

/**
 * The most-searched keywords used until the server has sent its own ("search_key_words"): a JSON
 * object of language id to keyword array.
 */
public class PresetVideoLists {
    public static final String mMostSearchStringLocal =
            "{\"english-us\":[\"ABC\",\"Numbers\",\"Colors\",\"Animals\",\"Bath\"],"
                    + "\"english-in\":[\"ABC\",\"Numbers\",\"Colors\",\"Animals\",\"Bath\"]}";
}
