/*
 * Answers each apirequest.php call by reading its reqId from the merged query and form parameters,
 * logging it in mAsked and handing it to one builder, whose JSON always goes out with HTTP 200;
 * failures such as an unknown reqId show only in the body's status_code. The constructor reads
 * server.json once and seeds a watch count for every catalogue video, 0 where server.json has
 * none. Counts sent with reqId 37 are added under the mWatchCounts lock both to those seeded
 * totals and to mReceivedCounts, which reqIds 38 and 40 then rank under the same lock. Version
 * parameters that are missing or not numbers count as older, so such an app gets the new-video
 * details, the config zip flag and the learning flag.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import crypto.EncryptDecrypt;

/**
 * Stands in for the app's request server (apirequest.php): the config (reqId 33), learning
 * progress (36), watch counts (37), the watch-count ranking (38), trending lists (40) and an
 * in-app event playlist (42). Answers are computed from server.json, the plist's catalogue and
 * what the app has sent before (the counts of 37 feed 38 and 40; the progress of 36 is kept).
 * Also the FCM token registration (34) and one video's details (41).
 */
class ApiRequests {

    private final StubServer mServer;
    private final JsonObject mData;
    /** Video ids per language, in catalogue order. */
    private final Map<String, List<String>> mVideosByLanguage;
    private final Map<String, JsonObject> mVideos;
    /** Watch counts: server.json's counts plus every count received through reqId 37. */
    private final Map<String, Long> mWatchCounts = new LinkedHashMap<>();
    private final Map<String, Long> mReceivedCounts = new LinkedHashMap<>();
    /** Learning progress received through reqId 36, by parentId/activityId. */
    private final Map<String, JsonObject> mLearningProgress = new LinkedHashMap<>();

    ApiRequests(StubServer server) {
        mServer = server;
        mData = server.readJson("server.json");
        mVideosByLanguage = server.mContent.getVideosByLanguage();
        mVideos = server.mContent.getVideos();
        for (String videoId : mVideos.keySet()) {
            JsonElement count = mData.getAsJsonObject("watchCounts").get(videoId);
            mWatchCounts.put(videoId, count == null ? 0L : count.getAsLong());
        }
    }

    /** The reqIds asked so far, in order (the tests read the app's call order from it). */
    final java.util.List<String> mAsked = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    StubServer.Reply apiRequest(StubServer.Request request) throws Exception {
        String reqId = request.params.getOrDefault("reqId", "");
        mAsked.add(reqId);
        switch (reqId) {
            case "33":
                return StubServer.Reply.json(config(request));
            case "34":
                return StubServer.Reply.json(registration(request));
            case "36":
                return StubServer.Reply.json(learningProgress(request));
            case "37":
                return StubServer.Reply.json(watchCounts(request));
            case "38":
                return StubServer.Reply.json(ranking());
            case "40":
                return StubServer.Reply.json(trending(request));
            case "41":
                return StubServer.Reply.json(videoInfo(request));
            case "42":
                return StubServer.Reply.json(eventPlaylist(request));
            default:
                return StubServer.Reply.json(status(400, "unknown reqId " + reqId));
        }
    }

    private static JsonObject status(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status_code", code);
        json.addProperty("message", message);
        return json;
    }

    private static boolean isOlder(String sent, String current) {
        try {
            return Float.parseFloat(sent) < Float.parseFloat(current);
        } catch (NumberFormatException | NullPointerException e) {
            return true;
        }
    }

    /**
     * reqId 33: every base URL is encrypted with crypto.EncryptDecrypt, keyed as the app decrypts
     * it: a fresh "data" followed by the suffix that the code of the asked host appends.
     */
    private JsonObject config(StubServer.Request request) throws Exception {
        String base = mServer.getBaseUrl();
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        StringBuilder data = new StringBuilder();
        for (byte b : random) {
            data.append(String.format("%02x", b));
        }
        JsonObject suffixes = mData.getAsJsonObject("keySuffix");
        JsonElement suffix = request.host == null ? null : suffixes.get(request.host);
        EncryptDecrypt cipher = new EncryptDecrypt();
        cipher.SetSecretKey(data + (suffix != null ? suffix : suffixes.get("default")).getAsString());

        String plistVersion = mData.get("plistVersion").getAsString();
        String newVideoVersion = mData.get("newVideoVersion").getAsString();
        String whatsNewVersion = mData.get("learningWhatsNewVersion").getAsString();

        JsonObject json = new JsonObject();
        json.addProperty("status_code", 200);
        json.addProperty("data", data.toString());
        json.addProperty("learning_zip_info", cipher.encrypt(base + Content.LEARNING_ZIP_PATH));
        json.addProperty("learning_version", mData.get("learningVersion").getAsString());
        json.addProperty("learning_whats_new_version", whatsNewVersion);
        JsonObject latestLearning = new JsonObject();
        for (String list : new String[]{"newPacks", "newActivities"}) {
            JsonArray entries = new JsonArray();
            for (JsonElement entry : mData.getAsJsonObject("latestLearning").getAsJsonArray(list)) {
                entries.add(mServer.mContent.whatsNewEntry(entry.getAsJsonObject()));
            }
            latestLearning.add(list, entries);
        }
        latestLearning.addProperty("flag", isOlder(request.params.get("learningnewversion"), whatsNewVersion) ? 1 : 0);
        json.add("latest_learning", latestLearning);
        json.add("latest_video_id", mData.getAsJsonArray("newVideos"));
        json.add("search_key_words", mData.getAsJsonObject("searchKeyWords"));
        json.add("inappevent", mData.getAsJsonObject("inAppEvent"));

        JsonObject information = new JsonObject();
        information.addProperty("version", plistVersion);
        information.addProperty("new_video_version", newVideoVersion);
        information.addProperty("thumb_url", cipher.encrypt(base + Content.THUMBS));
        information.addProperty("144p_url", cipher.encrypt(base + "/media/144p/"));
        information.addProperty("270p_url", cipher.encrypt(base + "/media/270p/"));
        information.addProperty("414p_url", cipher.encrypt(base + "/media/414p/"));
        information.addProperty("576p_url", cipher.encrypt(base + "/media/576p/"));
        information.addProperty("720p_url", cipher.encrypt(base + "/media/720p/"));
        information.addProperty("video_preview", cipher.encrypt(base + "/media/preview/"));
        information.addProperty("hls_url", cipher.encrypt(base + "/media/hls/"));
        information.addProperty("game_url", cipher.encrypt(base + "/games/"));
        information.addProperty("activities_cb_url", cipher.encrypt(base + "/activities/"));
        information.addProperty("learning_url", cipher.encrypt(base + "/learning/"));
        // New videos travel in the answer only to an app whose catalogue is older than them.
        JsonArray newVideoDetails = new JsonArray();
        if (isOlder(request.params.get("newvideoversion"), newVideoVersion)) {
            for (JsonElement videoId : mData.getAsJsonArray("newVideos")) {
                newVideoDetails.add(mVideos.get(videoId.getAsString()));
            }
        }
        information.add("newvideodetails", newVideoDetails);

        JsonObject list = new JsonObject();
        // The config zip is offered only to an app whose stored plist is older than the server's.
        list.addProperty("flag", isOlder(request.params.get("version"), plistVersion) ? 1 : 0);
        list.addProperty("info", Content.CONFIG_NAME);
        list.addProperty("json_info", Content.CONFIG_NAME + ".json");
        list.addProperty("zip_info", cipher.encrypt(base + Content.CONFIG_ZIP_PATH));
        JsonArray moreApps = new JsonArray();
        for (JsonElement app : mData.getAsJsonArray("moreApps")) {
            JsonObject item = app.getAsJsonObject().deepCopy();
            item.addProperty("app_icon_url", base + Content.THUMBS + "moreapps/" + item.remove("app_icon").getAsString());
            moreApps.add(item);
        }
        list.addProperty("more_apps_flag", moreApps.size() > 0 ? 1 : 0);
        list.add("more_apps", moreApps);
        information.add("list", list);
        json.add("information", information);
        return json;
    }

    /** reqId 34: an FCM token registration; a request without a token is refused. */
    private JsonObject registration(StubServer.Request request) {
        if (request.params.getOrDefault("fcmToken", "").isEmpty()) {
            return status(400, "no fcmToken");
        }
        return status(200, "token registered");
    }

    /** reqId 41: the details of one video as newvideodetails (empty for an unknown id). */
    private JsonObject videoInfo(StubServer.Request request) {
        JsonObject video = mVideos.get(request.params.getOrDefault("videoId", ""));
        JsonArray details = new JsonArray();
        if (video != null) {
            details.add(video);
        }
        JsonObject json = status(video != null ? 200 : 404, video != null ? "video found" : "unknown video");
        json.add("newvideodetails", details);
        return json;
    }

    /** reqId 36: each activity's counts are added to what was received before. */
    private JsonObject learningProgress(StubServer.Request request) {
        JsonArray details = JsonParser.parseString(request.params.getOrDefault("activityDetail", "[]")).getAsJsonArray();
        synchronized (mLearningProgress) {
            for (JsonElement element : details) {
                JsonObject detail = element.getAsJsonObject();
                String key = detail.get("parentId").getAsString() + "/" + detail.get("activityId").getAsString();
                JsonObject stored = mLearningProgress.computeIfAbsent(key, k -> new JsonObject());
                for (String field : new String[]{"initiatedCount", "partialCount", "count"}) {
                    long sum = (stored.has(field) ? stored.get(field).getAsLong() : 0)
                            + (detail.has(field) ? detail.get(field).getAsLong() : 0);
                    stored.addProperty(field, sum);
                }
                if (detail.has("tracingTimeStamp")) {
                    stored.add("tracingTimeStamp", detail.get("tracingTimeStamp"));
                }
            }
        }
        JsonObject json = status(200, "activity details stored");
        json.addProperty("activities", mLearningProgress.size());
        return json;
    }

    /** reqId 37: the counts of known videos are added; unknown ids are refused. */
    private JsonObject watchCounts(StubServer.Request request) {
        JsonArray details = JsonParser.parseString(request.params.getOrDefault("videoWatchDetail", "[]")).getAsJsonArray();
        int stored = 0;
        synchronized (mWatchCounts) {
            for (JsonElement element : details) {
                JsonObject detail = element.getAsJsonObject();
                String videoId = detail.get("videoId").getAsString();
                if (!mWatchCounts.containsKey(videoId)) {
                    continue;
                }
                long count = detail.get("videoWatchCount").getAsLong();
                mWatchCounts.merge(videoId, count, Long::sum);
                mReceivedCounts.merge(videoId, count, Long::sum);
                stored++;
            }
        }
        if (stored == 0 && details.size() > 0) {
            return status(400, "no known video in videoWatchDetail");
        }
        JsonObject json = status(200, "watch counts stored");
        json.addProperty("videos", stored);
        return json;
    }

    /** The language's videos, most watched first (catalogue order among equal counts). */
    private List<String> byCount(String language, Map<String, Long> counts) {
        List<String> videos = new ArrayList<>(mVideosByLanguage.get(language));
        videos.sort(Comparator.comparingLong((String id) -> counts.getOrDefault(id, 0L)).reversed());
        return videos;
    }

    /** reqId 38: per language, rank 1 is the most watched video. */
    private JsonObject ranking() {
        JsonObject json = new JsonObject();
        json.addProperty("status_code", 200);
        json.addProperty("videoTotalCnt", mVideos.size());
        JsonObject details = new JsonObject();
        synchronized (mWatchCounts) {
            for (String language : mVideosByLanguage.keySet()) {
                JsonArray ranks = new JsonArray();
                int rank = 1;
                for (String videoId : byCount(language, mWatchCounts)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("videoId", videoId);
                    item.addProperty("videoWatchCount", String.valueOf(mWatchCounts.get(videoId)));
                    item.addProperty("rank", rank++);
                    ranks.add(item);
                }
                details.add(language, ranks);
            }
        }
        json.add("videoWatchDetails", details);
        return json;
    }

    /**
     * reqId 40: per language (appLanguage "all" or one language id), at most "limits" ids.
     * Trending puts the videos watched since the server started first; popular orders all counts.
     */
    private JsonObject trending(StubServer.Request request) {
        String appLanguage = request.params.getOrDefault("appLanguage", "all");
        int limit = Integer.parseInt(request.params.getOrDefault("limits", "25"));
        JsonObject trending = new JsonObject();
        JsonObject popular = new JsonObject();
        synchronized (mWatchCounts) {
            for (String language : mVideosByLanguage.keySet()) {
                if (!appLanguage.equalsIgnoreCase("all") && !appLanguage.equals(language)) {
                    continue;
                }
                trending.add(language, ids(byCount(language, mReceivedCounts), limit));
                popular.add(language, ids(byCount(language, mWatchCounts), limit));
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("status_code", 200);
        json.add("TrendingVideoList", trending);
        json.add("PopularVideoList", popular);
        for (Map.Entry<String, JsonElement> list : mData.getAsJsonObject("lists").entrySet()) {
            json.add(list.getKey(), list.getValue());
        }
        return json;
    }

    private static JsonArray ids(List<String> videoIds, int limit) {
        JsonArray array = new JsonArray();
        for (String videoId : videoIds.subList(0, Math.min(limit, videoIds.size()))) {
            array.add(videoId);
        }
        return array;
    }

    /** reqId 42: the named event playlist, its image and its videos per language. */
    private JsonObject eventPlaylist(StubServer.Request request) {
        String name = request.params.getOrDefault("PlayListName", "");
        JsonObject event = mData.getAsJsonObject("eventPlaylists").getAsJsonObject(name);
        if (event == null) {
            return status(404, "no event playlist " + name);
        }
        JsonObject json = new JsonObject();
        json.addProperty("status_code", 200);
        json.addProperty("ImageUrl", event.get("ImageUrl").getAsString());
        json.add(name, event.getAsJsonObject("videos"));
        return json;
    }
}
