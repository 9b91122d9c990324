// Catalogue of the stand-in of the app's API server (for runs and tests): reads catalogue.json and
// builds contents in the form the app's model classes parse.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the JSON file once into several maps: contents by id (series, their episodes and
 * standalone items), each episode's series, categories by id, and the top-level ids in file order.
 * content builds a new object on each call from the raw entry. It drops episodes, categories,
 * seriesType and contentOrder, then adds the type, root and parent ids, a rootContent summary for
 * series and episodes, categories and generated photos, plus one media entry for anything but a
 * series. categoryItems, related and search walk these maps and return built contents, and an
 * episode always takes its series' categories.
 */
final class Catalogue {
    final JsonArray frontPage;
    final JsonArray users;
    /** Every content by id: series roots, episodes and standalone items. */
    private final Map<Long, JsonObject> contents = new LinkedHashMap<>();
    /** Episode id to series id. */
    private final Map<Long, Long> seriesOf = new HashMap<>();
    private final Map<Long, JsonObject> categories = new HashMap<>();
    /** Series roots and standalone items, in file order. */
    private final List<Long> tops = new ArrayList<>();

    Catalogue(Path file) throws IOException {
        JsonObject root = new Gson().fromJson(Files.readString(file), JsonObject.class);
        frontPage = root.getAsJsonArray("frontPage");
        users = root.getAsJsonArray("users");
        for (JsonElement c : root.getAsJsonArray("categories")) {
            categories.put(c.getAsJsonObject().get("id").getAsLong(), c.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            long id = s.get("id").getAsLong();
            contents.put(id, s);
            tops.add(id);
            for (JsonElement ep : s.getAsJsonArray("episodes")) {
                long epId = ep.getAsJsonObject().get("id").getAsLong();
                contents.put(epId, ep.getAsJsonObject());
                seriesOf.put(epId, id);
            }
        }
        for (JsonElement e : root.getAsJsonArray("items")) {
            long id = e.getAsJsonObject().get("id").getAsLong();
            contents.put(id, e.getAsJsonObject());
            tops.add(id);
        }
    }

    boolean has(long id) {
        return contents.containsKey(id);
    }

    boolean isSeries(long id) {
        return contents.containsKey(id) && contents.get(id).has("episodes");
    }

    List<Long> episodes(long seriesId) {
        List<Long> ids = new ArrayList<>();
        seriesOf.forEach((ep, s) -> { if (s == seriesId) ids.add(ep); });
        ids.sort(null);
        return ids;
    }

    /** The content as the app's Content class reads it. */
    JsonObject content(long id) {
        JsonObject raw = contents.get(id);
        Long seriesId = seriesOf.get(id);
        JsonObject series = seriesId != null ? contents.get(seriesId) : raw.has("episodes") ? raw : null;
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : raw.entrySet()) {
            if (!List.of("episodes", "categories", "seriesType", "contentOrder").contains(e.getKey())) {
                c.add(e.getKey(), e.getValue());
            }
        }
        c.addProperty("type", raw.has("episodes") ? "series" : seriesId != null ? "episode" : "movie");
        c.addProperty("rootContentId", seriesId != null ? seriesId : 0);
        c.addProperty("parentContentId", seriesId != null ? seriesId : 0);
        c.addProperty("vodSiteContent", "audio");
        if (seriesId != null) c.add("parentContentHeading", series.get("heading"));
        if (series != null) {
            JsonObject r = new JsonObject();
            for (String key : List.of("seriesType", "contentOrder", "heading", "lead", "body")) {
                if (series.has(key)) r.add(key, series.get(key));
            }
            r.add("photos", photos(series.get("id").getAsLong()));
            c.add("rootContent", r);
        }
        c.add("category", categories(id));
        c.add("photos", photos(id));
        if (!raw.has("episodes")) {
            JsonObject src = new JsonObject();
            src.addProperty("file", "//media.example/audio/" + id + ".m4a");
            src.addProperty("dash", "//media.example/audio/" + id + "/manifest.mpd");
            JsonObject media = new JsonObject();
            media.add("src", src);
            JsonArray medias = new JsonArray();
            medias.add(media);
            c.add("medias", medias);
        }
        return c;
    }

    /** The content's categories as [{name, url}]; an episode has its series' categories. */
    JsonArray categories(long id) {
        JsonArray list = new JsonArray();
        for (JsonElement cid : contents.get(seriesOf.getOrDefault(id, id)).getAsJsonArray("categories")) {
            JsonObject cat = categories.get(cid.getAsLong());
            JsonObject c = new JsonObject();
            c.add("name", cat.get("name"));
            c.add("url", cat.get("url"));
            list.add(c);
        }
        return list;
    }

    private boolean inCategory(long id, long categoryId) {
        for (JsonElement cid : contents.get(seriesOf.getOrDefault(id, id)).getAsJsonArray("categories")) {
            if (cid.getAsLong() == categoryId) return true;
        }
        return false;
    }

    /** Series roots and standalone items of the category with this url; null for an unknown url. */
    JsonArray categoryItems(String url) {
        for (JsonObject cat : categories.values()) {
            if (cat.get("url").getAsString().equals(url)) {
                JsonArray items = new JsonArray();
                for (long id : tops) {
                    if (inCategory(id, cat.get("id").getAsLong())) items.add(content(id));
                }
                return items;
            }
        }
        return null;
    }

    /** Series roots and standalone items sharing a category with the content. */
    JsonArray related(long id) {
        JsonArray items = new JsonArray();
        for (long top : tops) {
            for (JsonElement cid : contents.get(seriesOf.getOrDefault(id, id)).getAsJsonArray("categories")) {
                if (inCategory(top, cid.getAsLong())) {
                    items.add(content(top));
                    break;
                }
            }
        }
        return items;
    }

    /** Episodes and standalone items matching the phrase, or when it is empty the category id. */
    JsonArray search(String phrase, long categoryId, int limit) {
        String p = phrase.toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (Map.Entry<Long, JsonObject> e : contents.entrySet()) {
            JsonObject raw = e.getValue();
            if (raw.has("episodes") || found.size() >= limit) continue;
            boolean match;
            if (p.isEmpty()) {
                match = inCategory(e.getKey(), categoryId);
            } else {
                StringBuilder text = new StringBuilder();
                for (String key : List.of("heading", "subHeading", "lead")) {
                    if (raw.has(key)) text.append(raw.get(key).getAsString()).append('\n');
                }
                Long s = seriesOf.get(e.getKey());
                if (s != null) text.append(contents.get(s).get("heading").getAsString());
                match = text.toString().toLowerCase(Locale.ROOT).contains(p);
            }
            if (match) found.add(content(e.getKey()));
        }
        return found;
    }

    private static JsonArray photos(long id) {
        JsonObject types = new JsonObject();
        for (String t : List.of("2", "17", "68", "80")) {
            JsonObject type = new JsonObject();
            type.addProperty("url", "https://media.example/img/" + id + "_" + t + ".jpg");
            types.add(t, type);
        }
        JsonObject photo = new JsonObject();
        photo.add("photoTypes", types);
        JsonArray photos = new JsonArray();
        photos.add(photo);
        return photos;
    }
}
