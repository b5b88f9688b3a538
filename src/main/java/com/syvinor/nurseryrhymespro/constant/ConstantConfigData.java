/*
 * Holds build-time settings: server endpoints, a key joined from two string parts, two feature
 * switches, and a set of values stored as hexadecimal text. Every field is a compile-time
 * constant, so javac copies its value into each class that reads it; changing any value needs a
 * rebuild of those readers, not just of this interface. @Keep asks the shrinker to retain the type
 * itself.
 */
package com.syvinor.nurseryrhymespro.constant;

import androidx.annotation.Keep;

@Keep
public interface ConstantConfigData {

    /**
     * Ends in a question mark, so a query such as reqId=28 can be appended directly, with no
     * separator to add.
     */
    String BASE_API_URL = "http://rhymes-api.example/kidsong/apirequest.php?";
    String mNetworkTimeStampURL = "http://rhymes-api.example/kidsong/date.php?type=2";
    String SPOTIFY_SERVER_REQUEST_URL = "http://rhymes-api.example/kidsong/SpotifyWebAPI/proapicall.php?requestFor=android";
    String LEARNING_STATIC_API_URL = "http://rhymes-api.example/kidsong/plist/learning/Pro_Android_Learning.zip";


    String APPEND_SECRET_KEY = "<APPEND_SECRET_KEY>";
    /**
     * Joins a fixed prefix with APPEND_SECRET_KEY; both parts are constants, so the join is folded
     * at compile time and callers see one finished string.
     */
    String SECRET_KEY_DECRYPT = "<SECRET_KEY_PREFIX>" + APPEND_SECRET_KEY;

    /**
     * Compile-time switches: javac leaves out code guarded by a constant false condition, so
     * flipping either flag only takes effect after a rebuild.
     */
    boolean isLocalNotificationEnable = false;
    boolean isAnalyticsEnable = true;


    /**
     * Values from here down are stored as hexadecimal text, two characters per byte; callers
     * convert them before use rather than reading them as plain text.
     */
    String HLS_URL = "84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19445dd9e94733b953b46f74c52fe2d03e9c2889d664f7c1c4e43661cc8041e8f7";
    String LOW_QUALITY_270p_URL_ENCRYPT = "84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f1925d8db22ae05af729e51dbc62181284e3ada9f32395007ce087b4ace591ab44e";
    String EDGE_QUALITY_144p_URL_ENCRYPT = "84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19c194ad8860e1ef4714c33c75aaa5baf9187c474142e1052971ec02b4006a1395";
    String IPHONE_414p_URL_ENCRYPT = "84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19b7ce6270668d0ed38ceac7ca4e956c28d3b493de239acada99903ff7d53b144b";
    String IPAD_576p_URL_ENCRYPT = "84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f1923959f091fdf16cf5d14ea350f18134e5e62603d8a96dedfc3c52620f7f39aaf";
    String ACTIVITY_CB_URL_ENCRYPT = "84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f199b8cf569ea6ebc444ba6ad7bb0e5c99eeaa56dd342f18905ed55ef532f9befc1";
    String PRO_720p_VIDEOS_URL_ENCRYPT = "84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f1967e6f14836921734097e6a49628d188c3bb21a7853c95c317a10fe39cc37ab52";
    String THUMBNAIL_URL_ENCRYPT = "84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19ad2681c02825525bc699543269f0e3613d82482b996358fad9b2fd95cc7e9976";
    String PREVIEW_VIDEOS_URL_ENCRYPT = "84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19c2578b7e4027d2723213fa18ee506bc7da87baaa43c9a569c1efc00ade4201af";
    String GAME_URL_ENCRYPT = "84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19dc6087e6065b74daf2d380aa87e0aa43";
    String LEARNING_URL_ENCRYPT = "84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19e276595f4af8305e461bf6813bb81a5a";
    String LEARNING_ZIP_ENCRYPT = "6bcbae8792c12e738109260cd5fd1102c48e4a5fd00dacd6b50aea9689503fb7758350dfe69bb97297859a6c04e5efaed25b40bb0be2db171403bd57d4d2e7417979239b5fce5c6dad4157e2f14237b30e0de3a07b7bc282a914af18b0e716c0";


}
