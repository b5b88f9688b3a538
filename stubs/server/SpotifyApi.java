/*
 * Answers the app's token swap and Spotify Web API calls from spotify.json: tokenSwap hands out
 * random access and refresh tokens kept in sets, webApi accepts only a Bearer token from that set
 * and routes by path under the one configured playlist, and follows are held only in memory.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the Spotify token swap (proapicall.php: an authorization code for an access and a
 * refresh token, a refresh token for a new access token) and for the Spotify Web API calls the app
 * makes: the user profile, a playlist with its tracks page by page, whether the user follows the
 * playlist, and follow / unfollow. Answers come from spotify.json; tokens and follows are kept.
 */
class SpotifyApi {

    private final StubServer mServer;
    private final JsonObject mData;
    /** Refresh tokens issued, and access tokens issued. */
    private final Set<String> mRefreshTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> mAccessTokens = ConcurrentHashMap.newKeySet();
    /** Users following each playlist. */
    private final Map<String, Set<String>> mFollowers = new ConcurrentHashMap<>();

    SpotifyApi(StubServer server) {
        mServer = server;
        mData = server.readJson("spotify.json");
    }

    private static StubServer.Reply error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.add("error", error);
        StubServer.Reply reply = StubServer.Reply.json(json);
        return new StubServer.Reply(status, reply.type, reply.body);
    }

    StubServer.Reply tokenSwap(StubServer.Request request) {
        String code = request.params.get("code");
        String refreshToken = request.params.get("refresh_token");
        JsonObject json = new JsonObject();
        if (code != null && !code.isEmpty() && !code.equals("null")) {
            refreshToken = "refresh-" + UUID.randomUUID();
            mRefreshTokens.add(refreshToken);
            json.addProperty("refresh_token", refreshToken);
        } else if (refreshToken == null || !mRefreshTokens.contains(refreshToken)) {
            return error(400, "invalid_grant");
        }
        String accessToken = "access-" + UUID.randomUUID();
        // Access tokens issued here stay valid as long as the server runs, even though the reply
        // says they expire in 3600 seconds; Spotify rejects a token once that hour is up.
        mAccessTokens.add(accessToken);
        json.addProperty("access_token", accessToken);
        json.addProperty("token_type", "Bearer");
        json.addProperty("expires_in", 3600);
        json.addProperty("scope", "user-read-private playlist-modify-public");
        return StubServer.Reply.json(json);
    }

    StubServer.Reply webApi(StubServer.Request request) {
        String auth = request.authorization;
        if (auth == null || !auth.startsWith("Bearer ") || !mAccessTokens.contains(auth.substring(7))) {
            return error(401, "Invalid access token");
        }
        JsonObject user = mData.getAsJsonObject("user");
        JsonObject playlist = mData.getAsJsonObject("playlist");
        String playlistPath = "/v1/playlists/" + playlist.get("id").getAsString();
        String path = request.path;
        if (path.equals("/v1/me")) {
            return StubServer.Reply.json(user);
        }
        if (!path.startsWith(playlistPath)) {
            return error(404, "Not found.");
        }
        switch (path.substring(playlistPath.length())) {
            case "":
                return StubServer.Reply.json(playlist());
            case "/tracks":
                // Offset and limit are used as given: this stub accepts any limit, while Spotify
                // allows at most 100 tracks per page.
                return StubServer.Reply.json(tracks(Integer.parseInt(request.params.getOrDefault("offset", "0")),
                        Integer.parseInt(request.params.getOrDefault("limit", mData.get("pageSize").getAsString()))));
            case "/followers/contains": {
                JsonArray answer = new JsonArray();
                for (String userId : request.params.getOrDefault("ids", "").split(",")) {
                    answer.add(mFollowers.getOrDefault(playlist.get("id").getAsString(), Set.of()).contains(userId));
                }
                return StubServer.Reply.json(answer);
            }
            case "/followers": {
                Set<String> followers = mFollowers.computeIfAbsent(playlist.get("id").getAsString(), k -> ConcurrentHashMap.newKeySet());
                if (request.method.equals("PUT")) {
                    followers.add(user.get("id").getAsString());
                } else if (request.method.equals("DELETE")) {
                    followers.remove(user.get("id").getAsString());
                } else {
                    return error(405, "Method not allowed");
                }
                return new StubServer.Reply(200, "text/plain", new byte[0]);
            }
            default:
                return error(404, "Not found.");
        }
    }

    private JsonArray images(String name) {
        JsonObject image = new JsonObject();
        image.addProperty("url", mServer.getBaseUrl() + "/media/spotify/" + name);
        image.addProperty("height", 128);
        image.addProperty("width", 128);
        JsonArray images = new JsonArray();
        images.add(image);
        return images;
    }

    private JsonObject playlist() {
        JsonObject data = mData.getAsJsonObject("playlist");
        JsonObject playlist = new JsonObject();
        for (String field : new String[]{"id", "name", "description", "type", "uri", "owner"}) {
            playlist.add(field, data.get(field));
        }
        playlist.addProperty("href", mServer.getBaseUrl() + "/v1/playlists/" + data.get("id").getAsString());
        playlist.add("images", images(data.get("image").getAsString()));
        JsonObject followers = new JsonObject();
        followers.addProperty("total", data.get("followers").getAsInt()
                + mFollowers.getOrDefault(data.get("id").getAsString(), Set.of()).size());
        playlist.add("followers", followers);
        playlist.add("tracks", tracks(0, mData.get("pageSize").getAsInt()));
        return playlist;
    }

    /** A page of the playlist's tracks; "next" is the next page's URL, or null after the last. */
    private JsonObject tracks(int offset, int limit) {
        JsonArray all = mData.getAsJsonArray("tracks");
        JsonObject album = mData.getAsJsonObject("album");
        JsonObject artist = mData.getAsJsonObject("artist").deepCopy();
        artist.addProperty("uri", "spotify:artist:" + artist.get("id").getAsString());
        JsonArray artists = new JsonArray();
        artists.add(artist);
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            JsonObject track = all.get(i).getAsJsonObject().deepCopy();
            String trackId = track.get("id").getAsString();
            track.addProperty("uri", "spotify:track:" + trackId);
            track.addProperty("type", "track");
            track.addProperty("href", mServer.getBaseUrl() + "/v1/tracks/" + trackId);
            track.addProperty("explicit", false);
            track.addProperty("is_local", false);
            track.addProperty("disc_number", 1);
            track.addProperty("preview_url", "");
            JsonObject trackAlbum = album.deepCopy();
            trackAlbum.remove("image");
            trackAlbum.add("images", images(album.get("image").getAsString()));
            trackAlbum.add("artists", artists);
            trackAlbum.addProperty("uri", "spotify:album:" + album.get("id").getAsString());
            track.add("album", trackAlbum);
            track.add("artists", artists);
            JsonObject item = new JsonObject();
            item.addProperty("added_at", "2020-05-01T00:00:00Z");
            item.add("added_by", mData.getAsJsonObject("playlist").get("owner"));
            item.addProperty("is_local", false);
            item.add("track", track);
            items.add(item);
        }
        String tracksUrl = mServer.getBaseUrl() + "/v1/playlists/" + mData.getAsJsonObject("playlist").get("id").getAsString() + "/tracks";
        JsonObject page = new JsonObject();
        page.addProperty("href", tracksUrl + "?offset=" + offset + "&limit=" + limit);
        page.add("items", items);
        page.addProperty("limit", limit);
        page.addProperty("offset", offset);
        page.addProperty("total", all.size());
        if (offset + limit < all.size()) {
            page.addProperty("next", tracksUrl + "?offset=" + (offset + limit) + "&limit=" + limit);
        } else {
            page.add("next", JsonNull.INSTANCE);
        }
        return page;
    }
}
