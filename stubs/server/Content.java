/*
 * Serves the app's content downloads from the JSON files in the data folder, building each reply
 * on request. The constructor reads plist.json, learning.json, server.json and spotify.json once
 * and indexes the videos (by id and by language), the learning packs and activities, the colouring
 * packs, and every image path that get may answer. get routes a path in a fixed order: a listed
 * image first, then the config and learning zips, /media/<quality>/<name> for mp4 files or
 * subtitles, a learning activity's asset zip, and the colouring assets and pack zips; anything
 * else is not found. Generated images and zips are kept in one shared cache keyed by path, so a
 * repeated request returns the same bytes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's content hosts: the config zip (the plist of plist.json), the learning
 * index zip (learning.json) and each learning activity zip, the colouring assets and pack zips,
 * thumbnails and other images, the videos per quality base, and subtitles. Images are one solid
 * colour each and zips are built on first request from the data; videos are the mp4 files in
 * data/media.
 */
class Content {

    static final String CONFIG_NAME = "Pro_Android_Config";
    static final String CONFIG_ZIP_PATH = "/kidsong/plist/config/" + CONFIG_NAME + ".zip";
    static final String LEARNING_ZIP_PATH = "/kidsong/plist/learning/Pro_Android_Learning.zip";
    static final String THUMBS = "/media/thumbs/";
    private static final String[] QUALITIES = {"144p", "270p", "414p", "576p", "720p", "preview"};
    /**
     * A tracing character's image size: TracingUtilClass sizes the tracing holder as 153 of its
     * pixels, about a seventh of the character, a finger's size (on a 1280 x 800 screen the
     * character is 680 px high and the holder 101 px).
     */
    private static final int TRACING_SIZE = 1024;
    private static final String[] GAME_MODES = {"EASY", "MEDIUM", "HARD", "EXTREME"};
    private static final String[] GAME_IMAGES = {"MatchingBackButton.png", "MatchingBg1.png", "MatchingBg2.png",
            "MemoryBackButton.png", "MemoryBg1.png", "MemoryBg2.png", "CardBack.png", "CardEmpty1.png", "CardEmpty2.png"};

    private final StubServer mServer;
    private final JsonObject mPlist;
    private final JsonObject mLearning;
    private final Map<String, List<String>> mVideosByLanguage = new LinkedHashMap<>();
    /** Each video as the newvideodetails of reqId 33 carry it, by id. */
    private final Map<String, JsonObject> mVideos = new LinkedHashMap<>();
    /** Learning packs by id, and their activities by "parentId/id". */
    private final Map<String, JsonObject> mPacks = new HashMap<>();
    private final Map<String, JsonObject> mActivities = new HashMap<>();
    /** Every image path this server can answer (generated on request). */
    private final Set<String> mImages = new HashSet<>();
    /** The videos' thumbnails: 150 x 84, the box the catalogue's cards decode them into (16:9 truncated, 382 x 214). */
    private final Set<String> mVideoThumbs = new HashSet<>();
    private final Set<String> mColoringPacks = new HashSet<>();
    private final Map<String, byte[]> mCache = new ConcurrentHashMap<>();

    Content(StubServer server) {
        mServer = server;
        mPlist = server.readJson("plist.json");
        mLearning = server.readJson("learning.json");
        JsonObject data = server.readJson("server.json");
        JsonObject spotify = server.readJson("spotify.json");
        for (JsonElement element : mPlist.getAsJsonArray("CategoriesVideos")) {
            JsonObject category = element.getAsJsonObject();
            String categoryId = category.get("CategoriesId").getAsString();
            mImages.add(THUMBS + category.get("ThumbnailName").getAsString());
            for (Map.Entry<String, JsonElement> entry : category.entrySet()) {
                if (!entry.getKey().startsWith("VideoListing-")) {
                    continue;
                }
                String language = entry.getKey().substring("VideoListing-".length());
                for (JsonElement item : entry.getValue().getAsJsonArray()) {
                    JsonObject video = item.getAsJsonObject().deepCopy();
                    video.addProperty("CategoriesId", categoryId);
                    video.addProperty("VideoCategoryName", categoryId);
                    video.addProperty("VideoLanguage", language);
                    mVideos.put(video.get("VideoId").getAsString(), video);
                    mVideosByLanguage.computeIfAbsent(language, k -> new ArrayList<>()).add(video.get("VideoId").getAsString());
                    mImages.add(THUMBS + video.get("ThumbnailName").getAsString());
                    mVideoThumbs.add(THUMBS + video.get("ThumbnailName").getAsString());
                }
            }
        }
        for (JsonElement ad : mPlist.getAsJsonArray("CustomAdsPopup-Android")) {
            mImages.add(THUMBS + ad.getAsJsonObject().get("ImageName").getAsString());
        }
        for (Map.Entry<String, JsonElement> event : data.getAsJsonObject("eventPlaylists").entrySet()) {
            mImages.add(THUMBS + "proappappevents/" + event.getValue().getAsJsonObject().get("ImageUrl").getAsString());
        }
        for (JsonElement app : data.getAsJsonArray("moreApps")) {
            mImages.add(THUMBS + "moreapps/" + app.getAsJsonObject().get("app_icon").getAsString());
        }
        mImages.add("/media/spotify/" + spotify.getAsJsonObject("playlist").get("image").getAsString());
        mImages.add("/media/spotify/" + spotify.getAsJsonObject("album").get("image").getAsString());
        for (JsonElement pack : mPlist.getAsJsonObject("ColoringBook").getAsJsonArray("CBPacks")) {
            String packUrl = pack.getAsJsonObject().get("PackUrl").getAsString();
            mColoringPacks.add(packUrl);
            mImages.add("/activities/coloringbook/packs/" + packUrl + "/" + packUrl + ".jpg");
        }
        for (Map.Entry<String, JsonElement> group : mLearning.getAsJsonObject("learning").entrySet()) {
            for (JsonElement packElement : group.getValue().getAsJsonArray()) {
                JsonObject pack = packElement.getAsJsonObject();
                String packId = pack.get("id").getAsString();
                mPacks.put(packId, pack);
                mImages.add("/learning/" + packId + "/" + pack.get("thumb").getAsString());
                for (JsonElement actElement : pack.getAsJsonArray("activities")) {
                    JsonObject activity = actElement.getAsJsonObject();
                    String folder = "/learning/" + packId + "/" + activity.get("id").getAsString() + "/";
                    mActivities.put(packId + "/" + activity.get("id").getAsString(), activity);
                    mImages.add(folder + activity.get("thumb").getAsString());
                    if (activity.has("gameLevels")) {
                        for (JsonElement level : activity.getAsJsonArray("gameLevels")) {
                            mImages.add(folder + level.getAsJsonObject().get("parentId").getAsString() + "_"
                                    + level.getAsJsonObject().get("thumb").getAsString());
                        }
                    }
                }
            }
        }
    }

    Map<String, List<String>> getVideosByLanguage() {
        return mVideosByLanguage;
    }

    Map<String, JsonObject> getVideos() {
        return mVideos;
    }

    /** A what's-new entry of reqId 33 with the title and thumbnail name of its pack or activity. */
    JsonObject whatsNewEntry(JsonObject entry) {
        JsonObject result = entry.deepCopy();
        String parentId = entry.get("parentId").getAsString();
        JsonObject item = mPacks.get(parentId);
        if (entry.has("id")) {
            item = mActivities.get(parentId + "/" + entry.get("id").getAsString());
        } else {
            // a new pack is named by its own id too; the app builds <learning_url><id>/<thumb>
            result.addProperty("id", parentId);
        }
        result.addProperty("title", item.get("title").getAsString());
        result.addProperty("thumb", item.get("thumb").getAsString());
        return result;
    }

    StubServer.Reply get(String path) throws IOException {
        if (mImages.contains(path)) {
            return new StubServer.Reply(200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", image(path));
        }
        if (path.equals(CONFIG_ZIP_PATH)) {
            return zipReply(path, () -> zip(new String[]{CONFIG_NAME + ".json"}, new byte[][]{mServer.readData("plist.json")}));
        }
        if (path.equals(LEARNING_ZIP_PATH)) {
            return zipReply(path, () -> zip(new String[]{"Pro_Android_Learning.json"}, new byte[][]{mServer.readData("learning.json")}));
        }
        String[] parts = path.substring(1).split("/");
        if (parts[0].equals("media") && parts.length == 3) {
            return media(parts[1], parts[2]);
        }
        if (parts[0].equals("learning") && parts.length == 4 && mActivities.containsKey(parts[1] + "/" + parts[2])) {
            JsonObject activity = mActivities.get(parts[1] + "/" + parts[2]);
            for (Map.Entry<String, JsonElement> asset : activity.getAsJsonObject("assetObj").entrySet()) {
                if (asset.getValue().getAsString().equals(parts[3])) {
                    return zipReply(path, () -> activityZip(activity));
                }
            }
        }
        if (path.startsWith("/activities/coloringbook/assets/") && parts.length == 4
                && parts[3].matches("(1|1\\.5|2|3)x\\.zip")) {
            return zipReply(path, () -> coloringAssetsZip(parts[3].substring(0, parts[3].length() - 4)));
        }
        if (path.startsWith("/activities/coloringbook/packs/") && parts.length == 5 && mColoringPacks.contains(parts[3])
                && parts[4].matches(java.util.regex.Pattern.quote(parts[3]) + "_(LOW_1x|LOW_2x|HIGH_1x)\\.zip")) {
            return zipReply(path, () -> coloringPackZip(parts[3]));
        }
        return StubServer.Reply.notFound(path);
    }

    private interface ZipMaker {
        byte[] make() throws IOException;
    }

    private StubServer.Reply zipReply(String path, ZipMaker maker) throws IOException {
        byte[] zip = mCache.get(path);
        if (zip == null) {
            zip = maker.make();
            mCache.put(path, zip);
        }
        return new StubServer.Reply(200, "application/zip", zip);
    }

    /** A video of a quality base (the mp4 of data/media), or its subtitles under "SRT". */
    private StubServer.Reply media(String quality, String name) throws IOException {
        if (quality.equals("SRT")) {
            for (JsonObject video : mVideos.values()) {
                if (video.get("SubtitleUrl").getAsString().equals(name)) {
                    String srt = "1\n00:00:00,000 --> 00:00:02,000\n" + video.get("DisplayName").getAsString() + "\n";
                    return new StubServer.Reply(200, "application/x-subrip; charset=utf-8", srt.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        String videoId = name.endsWith(".mp4") ? name.substring(0, name.length() - 4) : "";
        if (List.of(QUALITIES).contains(quality) && mVideos.containsKey(videoId)) {
            return new StubServer.Reply(200, "video/mp4", mServer.readData("media/" + videoId + ".mp4"));
        }
        return StubServer.Reply.notFound("/media/" + quality + "/" + name);
    }

    /** A small image of one colour, the colour taken from the name. */
    private byte[] image(String path) throws IOException {
        return mVideoThumbs.contains(path) ? image(path, 150, 84) : image(path, 128);
    }

    private byte[] image(String path, int size) throws IOException {
        return image(path, size, size);
    }

    /** An image of one colour and the given size, the colour taken from the name. */
    private byte[] image(String path, int width, int height) throws IOException {
        byte[] cached = mCache.get(path);
        if (cached != null) {
            return cached;
        }
        boolean jpg = path.endsWith(".jpg");
        BufferedImage image = new BufferedImage(width, height, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, jpg ? "jpg" : "png", out);
        mCache.put(path, out.toByteArray());
        return out.toByteArray();
    }

    /** A colouring page's line art: one black square outline on a clear page, whose inside and outside fill apart. */
    private static byte[] outline() throws IOException {
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.BLACK);
        graphics.setStroke(new java.awt.BasicStroke(6));
        graphics.drawRect(32, 32, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A zip of the entries; folders get entries of their own, as the app's unzip needs them. */
    private static byte[] zip(String[] names, byte[][] contents) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Set<String> folders = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < names.length; i++) {
                String[] segments = names[i].split("/");
                StringBuilder folder = new StringBuilder();
                for (int s = 0; s < segments.length - 1; s++) {
                    folder.append(segments[s]).append('/');
                    if (folders.add(folder.toString())) {
                        zip.putNextEntry(new ZipEntry(folder.toString()));
                        zip.closeEntry();
                    }
                }
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(contents[i]);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /**
     * Tracing points of one shape: a stroke down the middle and one across its TRACING_SIZE image,
     * given here in 128ths of the image and stored in the units the app reads them in
     * (TracingUtilClass: twice the image's pixels).
     */
    private static byte[] tracePoints(String label) {
        int unit = TRACING_SIZE * 2 / 128;
        JsonObject json = new JsonObject();
        JsonArray strokes = new JsonArray();
        strokes.add(points(64 * unit, 12 * unit, 64 * unit, 116 * unit));
        strokes.add(points(24 * unit, 64 * unit, 104 * unit, 64 * unit));
        json.add("coordinate", strokes);
        json.addProperty("isContinuous", false);
        JsonArray anchors = new JsonArray();
        anchors.add(points(64 * unit, 12 * unit, 64 * unit, 12 * unit).get(0));
        anchors.add(points(24 * unit, 64 * unit, 24 * unit, 64 * unit).get(0));
        json.add("anchorPoint", anchors);
        json.add("sprites", new JsonArray());
        json.addProperty("objectLabel", label);
        json.addProperty("spriteActionsType", 1);
        json.addProperty("actionAnimationCount", 0);
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JsonArray points(int x1, int y1, int x2, int y2) {
        JsonArray stroke = new JsonArray();
        for (int i = 0; i <= 4; i++) {
            JsonObject point = new JsonObject();
            point.addProperty("x", x1 + (x2 - x1) * i / 4);
            point.addProperty("y", y1 + (y2 - y1) * i / 4);
            stroke.add(point);
        }
        return stroke;
    }

    /**
     * The folder of one learning activity, laid out as the app reads it after unzipping it into
     * its learning folder: tracing files, find-game files, colouring pages or game images by type.
     */
    private byte[] activityZip(JsonObject activity) throws IOException {
        String id = activity.get("id").getAsString();
        String type = activity.get("type").getAsString();
        String tracingType = activity.get("tracingType").getAsString();
        String tracingObject = activity.get("tracingObject").getAsString();
        byte[] sound = mServer.readData("media/silence.mp3");
        List<String> names = new ArrayList<>();
        List<byte[]> contents = new ArrayList<>();
        names.add(id + "/Sounds/" + activity.get("voiceText").getAsString() + ".mp3");
        contents.add(sound);
        if (type.equals("GAME")) {
            names.add(id + "/" + id + ".json");
            // the items' colours, as the matching game (medium) and its demo read them: name -> {"coloCode": …}
            JsonObject colors = new JsonObject();
            for (int i = 1; i <= 10; i++) {
                colors.addProperty("item" + i, "{\"coloCode\":\"#" + String.format("%06X", 0x204060 + 0x0F0A05 * i) + "\"}");
            }
            contents.add(colors.toString().getBytes(StandardCharsets.UTF_8));
            for (int i = 1; i <= 10; i++) {
                names.add(id + "/Images/item" + i + ".png");
                contents.add(image(id + "/item" + i));
                names.add(id + "/Audio/item" + i + ".mp3");
                contents.add(sound);
            }
            names.add(id + "/Assets/Android/CardBg.png");
            contents.add(image(id + "/CardBg"));
            for (String mode : GAME_MODES) {
                for (String image : GAME_IMAGES) {
                    names.add(id + "/Assets/Android/" + mode + "/" + image);
                    contents.add(image(id + "/" + mode + "/" + image));
                }
            }
        } else if (type.equals("FUN COLORING")) {
            for (int page = 1; page <= mServer.readJson("server.json").get("coloringPages").getAsInt(); page++) {
                names.add(id + "/blank/page" + page + ".png");
                contents.add(outline());
                names.add(id + "/hint/page" + page + ".png");
                contents.add(image(id + "/hint/" + page));
            }
        } else if (tracingType.equals("FINDGAME")) {
            JsonObject findGame = new JsonObject();
            findGame.addProperty("id", id);
            findGame.addProperty("tracingObject", tracingObject);
            names.add(id + "/" + id + ".json");
            contents.add(findGame.toString().getBytes(StandardCharsets.UTF_8));
            names.add(id + "/Assert/" + id + "BG.jpg");
            contents.add(image(id + "/BG.jpg"));
        } else if (tracingType.startsWith("WS")) {
            names.add(id + "/Sounds/" + tracingObject + "_write.mp3");
            contents.add(sound);
        } else if (tracingType.equals("LINKEDWORD") || tracingType.equals("LINKEDWORDNUMBERS")) {
            for (char c : tracingObject.toCharArray()) {
                names.add(id + "/" + id + "_" + c + ".json");
                contents.add(tracePoints(String.valueOf(c)));
                names.add(id + "/" + id + "_" + c + ".png");
                contents.add(image(id + "/" + c, TRACING_SIZE));
            }
        } else {
            names.add(id + "/" + id + ".json");
            contents.add(tracePoints(tracingObject));
            names.add(id + "/" + id + ".png");
            contents.add(image(id + "/" + tracingObject, TRACING_SIZE));
            names.add(id + "/Trace_" + tracingObject + ".mp3");
            contents.add(sound);
            names.add(id + "/ActionSound.mp3");
            contents.add(sound);
            // the picture that plays once the character is traced (sprite action type 1: one sprite)
            for (String clip : new String[]{"LoopAnimation", "ActionAnimation"}) {
                for (int frame = 1; frame <= 2; frame++) {
                    names.add(id + "/Sprite1/" + clip + "/frame_" + frame + ".png");
                    contents.add(image(id + "/" + clip + frame));
                }
            }
            names.add(id + "/Sprite1/Sound/ActionSound.mp3");
            contents.add(sound);
        }
        return zip(names.toArray(new String[0]), contents.toArray(new byte[0][]));
    }

    /** The colouring book's shared tool images, in a folder named after the density (the zip's name). */
    private byte[] coloringAssetsZip(String density) throws IOException {
        String[] tools = {"crayon.png", "paint_brush.png", "eraser.png", "bucket.png"};
        String[] names = new String[tools.length];
        byte[][] contents = new byte[tools.length][];
        for (int i = 0; i < tools.length; i++) {
            names[i] = density + "/" + tools[i];
            contents[i] = image("coloringbook/tools/" + tools[i]);
        }
        return zip(names, contents);
    }

    /** A colouring pack: its folder with blank pages and their hints. */
    private byte[] coloringPackZip(String packUrl) throws IOException {
        int pages = mServer.readJson("server.json").get("coloringPages").getAsInt();
        String[] names = new String[pages * 2];
        byte[][] contents = new byte[pages * 2][];
        for (int page = 1; page <= pages; page++) {
            names[2 * page - 2] = packUrl + "/blank/page" + page + ".png";
            contents[2 * page - 2] = outline();
            names[2 * page - 1] = packUrl + "/hint/page" + page + ".png";
            contents[2 * page - 1] = image(packUrl + "/hint/" + page);
        }
        return zip(names, contents);
    }
}
