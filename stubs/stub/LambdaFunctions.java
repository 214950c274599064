/*
 * Stand-in: a small working replacement of the outside Lambda service (the functions of
 * aws/AWSInterface), written from the app's callers. It answers from the data folder and from
 * stub.UserStore. Not part of the app.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Lambda functions the app calls. Every reply is the envelope text
 * {@code {"code": int, "data": String}}: code 0 is success and data holds JSON or XML as text;
 * code 1 (with a {@code message}) means a missing or invalid payload key, an unknown user, or a
 * missing selection or file. An unknown function name or an unreadable data file throws.
 *
 * <p>Data folder ({@link StubData#dir()}); every file is served by the stub web server at
 * {@link StubData#url(String)}. A selection id should start with its date as yyMMdd (the app shows
 * the date from the first six characters of ids and keys); ids, folder and file names must not
 * contain "/" and should be URL-safe. Files are listed by name; names starting with "." are skipped.
 * <ul>
 * <li>{@code members/<userName>.json}: the member's selections {@code [{"selectId": "..."}]}. No
 * file or an empty array: a member without boxes.</li>
 * <li>{@code photos/<selectId>/<file>}: the photos of a selection; key {@code <selectId>/<file>}.
 * The photo cover of a selection is its first file.</li>
 * <li>{@code albums/<selectId>/<folder>/<file>}: album pages; key
 * {@code <selectId>/<folder>/<file>}; the cover of an album folder is its first file.</li>
 * <li>{@code videos/<selectId>/<file>}: videos; key {@code <selectId>/<file>}, Size = file length,
 * LastModified = the file's time (ISO-8601).</li>
 * <li>{@code coupons.json}: the coupon array for every user, objects as CouponBean reads them
 * (couponID, imgFlag, useFlag, showBeg, showEnd, sortNo, nickName, topImgUrl, kbn,
 * serviceCode). No file: no coupons.</li>
 * <li>{@code ads.xml}: the ad list XML, sent as is.</li>
 * <li>{@code xml/<xmlFlag>.xml}: the XML of getAppXml (1 guide, 2 terms, 3 privacy, 4 banner,
 * 5 frames, 7 first guide).</li>
 * <li>{@code postcodes.json}: {@code {"<postcode digits>": "<address>"}}.</li>
 * </ul>
 * Users are those of {@link UserStore} (the Cognito stand-in): functions taking a userName answer
 * code 1 for a user it does not know. Calls and push registrations are kept in memory:
 * {@link #count(String)}, {@link #pushRegistrations()}, {@link #reset()}.
 */
public final class LambdaFunctions {

    /** A device registered for push by regDeviceToSNS. */
    public static final class PushRegistration {
        public final String deviceToken;
        public final String deviceType;
        /** "1" on, "0" off. */
        public final String pushFlag;

        PushRegistration(String deviceToken, String deviceType, String pushFlag) {
            this.deviceToken = deviceToken;
            this.deviceType = deviceType;
            this.pushFlag = pushFlag;
        }
    }

    private static final Map<String, Integer> COUNTS = new HashMap<>();
    private static final Map<String, PushRegistration> PUSH = new LinkedHashMap<>();

    private LambdaFunctions() {
    }

    /** Times the function of this name was invoked since the last reset. */
    public static synchronized int count(String name) {
        Integer n = COUNTS.get(name);
        return n == null ? 0 : n;
    }

    /** The last push registration of each user, by userName. */
    public static synchronized Map<String, PushRegistration> pushRegistrations() {
        return new LinkedHashMap<>(PUSH);
    }

    /** Forgets the counts and push registrations. */
    public static synchronized void reset() {
        COUNTS.clear();
        PUSH.clear();
    }

    /**
     * Runs a function. payloadJson is its JSON argument, null for functions without one; the
     * reply is the envelope text.
     */
    public static String invoke(String name, String payloadJson) {
        synchronized (LambdaFunctions.class) {
            COUNTS.merge(name, 1, Integer::sum);
        }
        JSONObject p;
        // The Lambda service refuses a payload that is not valid JSON with an
        // InvalidRequestContentException; here any payload that is not a JSON object comes back as
        // a code 1 reply.
        try {
            p = payloadJson == null ? null : JSON.parseObject(payloadJson);
        } catch (RuntimeException e) {
            return fail("payload is not a JSON object");
        }
        if (p == null) {
            p = new JSONObject();
        }
        try {
            return run(name, p);
        } catch (Failure f) {
            return fail(f.getMessage());
        }
    }

    private static String run(String name, JSONObject p) {
        switch (name) {
            case "getAppStart":
            case "getCouponPage":
            case "getWebPlans":
                return ok("");
            case "getTurtleBoxSelectIDs":
                return selectIds(p);
            case "getTurtleBoxImgCoverList":
                return imgCoverList(p);
            case "getTurtleBoxImgListBySelIdAndFolder":
                return ok(JSON.toJSONString(items(photoDir(p))));
            case "getTurtleBoxImgCountBySelId":
                return ok(countJson(fileNames(photoDir(p)).size()));
            case "getTurtleBoxAlbumCoverList":
                return albumCoverList(p);
            case "getTurtleBoxAlbumListBySelIdAndFolder":
                return ok(JSON.toJSONString(items(albumDir(p))));
            case "getTurtleBoxAlbumCountBySelIdAndFolder":
                return ok(countJson(fileNames(albumDir(p)).size()));
            case "getTurtleBoxMovieUrlList":
                return movieUrlList(p);
            case "getTurtleBoxMovieCount":
                return movieCount(p);
            case "getTurtleBoxCouponList":
                return couponList(p);
            case "getAdsXml":
                return ok(readText(existing("ads.xml")));
            case "getAppXml":
                return ok(readText(existing("xml/" + id(p, "xmlFlag") + ".xml")));
            case "getAddressByPostCode":
                return addressByPostCode(p);
            case "checkUserStatusByEmail":
                return userStatusByEmail(p);
            case "adminSetUserPassword":
                return setUserPassword(p);
            case "regDeviceToSNS":
                return regDevice(p);
            default:
                if (name.matches("getAd([1-9]|1[01])")) {
                    return ok("");
                }
                // The Lambda service rejects an unknown function with a ResourceNotFoundException;
                // here it is an IllegalArgumentException, which invoke does not turn into a code 1
                // reply.
                throw new IllegalArgumentException("Function not found: " + name);
        }
    }

    // ---- functions

    private static String selectIds(JSONObject p) {
        List<String> ids = selections(user(p));
        if (ids.isEmpty()) {
            return ok("");
        }
        JSONArray a = new JSONArray();
        for (String id : ids) {
            JSONObject o = new JSONObject(true);
            o.put("selectId", id);
            a.add(o);
        }
        return ok(a.toJSONString());
    }

    private static String imgCoverList(JSONObject p) {
        JSONArray covers = new JSONArray();
        for (String sel : selections(user(p))) {
            String dir = "photos/" + sel;
            List<String> files = fileNames(dir);
            if (!files.isEmpty()) {
                covers.add(cover(dir, sel + "/" + files.get(0), files.get(0), sel));
            }
        }
        return ok(covers.isEmpty() ? "" : covers.toJSONString());
    }

    private static String albumCoverList(JSONObject p) {
        JSONArray covers = new JSONArray();
        for (String sel : selections(user(p))) {
            for (String folder : folderNames("albums/" + sel)) {
                String dir = "albums/" + sel + "/" + folder;
                List<String> files = fileNames(dir);
                if (!files.isEmpty()) {
                    covers.add(cover(dir, sel + "/" + folder + "/" + files.get(0), files.get(0), sel));
                }
            }
        }
        return ok(covers.isEmpty() ? "" : covers.toJSONString());
    }

    private static String movieUrlList(JSONObject p) {
        JSONArray selectIds;
        try {
            selectIds = p.getJSONArray("selectIds");
        } catch (RuntimeException e) {
            throw new Failure("selectIds is not an array");
        }
        if (selectIds == null) {
            throw new Failure("missing selectIds");
        }
        JSONArray videos = new JSONArray();
        for (int i = 0; i < selectIds.size(); i++) {
            JSONObject o;
            try {
                o = selectIds.getJSONObject(i);
            } catch (RuntimeException e) {
                throw new Failure("selectIds[" + i + "] is not an object");
            }
            if (o == null) {
                throw new Failure("selectIds[" + i + "] is null");
            }
            String sel = id(o, "selectId");
            String dir = "videos/" + sel;
            for (String name : fileNames(dir)) {
                File f = StubData.file(dir + "/" + name);
                JSONObject v = new JSONObject(true);
                v.put("url", StubData.url(dir + "/" + name));
                v.put("key", sel + "/" + name);
                v.put("LastModified", Instant.ofEpochMilli(f.lastModified()).toString());
                v.put("Size", f.length());
                videos.add(v);
            }
        }
        return ok(videos.isEmpty() ? "" : videos.toJSONString());
    }

    private static String movieCount(JSONObject p) {
        int n = 0;
        for (String sel : selections(user(p))) {
            n += fileNames("videos/" + sel).size();
        }
        return ok(countJson(n));
    }

    private static String couponList(JSONObject p) {
        user(p);
        File f = StubData.file("coupons.json");
        if (!f.isFile()) {
            return ok("[]");
        }
        String coupons = readText(f);
        JSON.parseArray(coupons);
        return ok(coupons);
    }

    private static String addressByPostCode(JSONObject p) {
        String postCode = text(p, "postCode");
        File f = StubData.file("postcodes.json");
        String address = f.isFile() ? JSON.parseObject(readText(f)).getString(postCode) : null;
        if (address == null) {
            throw new Failure("unknown postcode " + postCode);
        }
        JSONObject o = new JSONObject();
        o.put("address", address);
        return ok(o.toJSONString());
    }

    private static String userStatusByEmail(JSONObject p) {
        String email = text(p, "email");
        boolean exists;
        boolean confirmed;
        synchronized (UserStore.class) {
            UserStore.User u = UserStore.get(email);
            exists = u != null;
            confirmed = exists && u.confirmed;
        }
        JSONObject o = new JSONObject(true);
        o.put("exist", exists ? "1" : "0");
        o.put("user_status", confirmed ? "1" : "0");
        return ok(o.toJSONString());
    }

    private static String setUserPassword(JSONObject p) {
        String userName = text(p, "username");
        String password = text(p, "password");
        synchronized (UserStore.class) {
            UserStore.User u = UserStore.get(userName);
            if (u == null) {
                throw new Failure("unknown user " + userName);
            }
            u.password = password;
        }
        return ok("");
    }

    private static String regDevice(JSONObject p) {
        String token = text(p, "deviceToken");
        String type = text(p, "deviceType");
        String userName = user(p);
        String flag = text(p, "pushFlag");
        if (!flag.equals("0") && !flag.equals("1")) {
            throw new Failure("pushFlag must be 0 or 1");
        }
        synchronized (LambdaFunctions.class) {
            PUSH.put(userName, new PushRegistration(token, type, flag));
        }
        return ok("");
    }

    // ---- payload

    /** Thrown for a bad payload or a missing user, selection or file: a code 1 reply. */
    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Failure(String message) {
            super(message, null, false, false);
        }
    }

    /** A non-empty string value. */
    private static String text(JSONObject p, String key) {
        String v = p.getString(key);
        if (v == null || v.isEmpty()) {
            throw new Failure("missing " + key);
        }
        return v;
    }

    /** A value used as one path segment of the data folder. */
    private static String id(JSONObject p, String key) {
        String v = text(p, key);
        if (!isSegment(v)) {
            throw new Failure("invalid " + key + " " + v);
        }
        return v;
    }

    private static boolean isSegment(String v) {
        return !v.isEmpty() && !v.contains("/") && !v.contains("\\") && !v.equals(".") && !v.equals("..");
    }

    /** The userName of the payload, which UserStore must know. */
    private static String user(JSONObject p) {
        String userName = id(p, "userName");
        if (UserStore.get(userName) == null) {
            throw new Failure("unknown user " + userName);
        }
        return userName;
    }

    // ---- data folder

    private static List<String> selections(String userName) {
        File f = StubData.file("members/" + userName + ".json");
        if (!f.isFile()) {
            return Collections.emptyList();
        }
        List<String> ids = new ArrayList<>();
        JSONArray a = JSON.parseArray(readText(f));
        for (int i = 0; i < a.size(); i++) {
            String sel = a.getJSONObject(i).getString("selectId");
            if (sel == null || !isSegment(sel)) {
                throw new IllegalStateException("bad selectId in " + f + ": " + sel);
            }
            ids.add(sel);
        }
        return ids;
    }

    /** photos/&lt;selectId&gt;, which must exist. */
    private static String photoDir(JSONObject p) {
        return existingDir("photos/" + id(p, "selectId"));
    }

    /** albums/&lt;selectId&gt;/&lt;subFolderName&gt;, which must exist. */
    private static String albumDir(JSONObject p) {
        return existingDir("albums/" + id(p, "selectId") + "/" + id(p, "subFolderName"));
    }

    private static String existingDir(String rel) {
        if (!StubData.file(rel).isDirectory()) {
            throw new Failure("no folder " + rel);
        }
        return rel;
    }

    private static File existing(String rel) {
        File f = StubData.file(rel);
        if (!f.isFile()) {
            throw new Failure("no file " + rel);
        }
        return f;
    }

    /** {url, key} of each file of a folder; the key drops the first segment (photos, albums). */
    private static JSONArray items(String dir) {
        String keyBase = dir.substring(dir.indexOf('/') + 1);
        JSONArray a = new JSONArray();
        for (String name : fileNames(dir)) {
            JSONObject o = new JSONObject(true);
            o.put("url", StubData.url(dir + "/" + name));
            o.put("key", keyBase + "/" + name);
            a.add(o);
        }
        return a;
    }

    private static JSONObject cover(String dir, String key, String file, String selectId) {
        JSONObject o = new JSONObject(true);
        o.put("url", StubData.url(dir + "/" + file));
        o.put("key", key);
        o.put("selectId", selectId);
        return o;
    }

    private static List<String> fileNames(String rel) {
        return names(rel, false);
    }

    private static List<String> folderNames(String rel) {
        return names(rel, true);
    }

    private static List<String> names(String rel, boolean folders) {
        File[] children = StubData.file(rel).listFiles();
        if (children == null) {
            return Collections.emptyList();
        }
        List<String> names = new ArrayList<>();
        for (File c : children) {
            if (!c.getName().startsWith(".") && (folders ? c.isDirectory() : c.isFile())) {
                names.add(c.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    private static String readText(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- replies

    private static String countJson(int n) {
        JSONObject o = new JSONObject();
        o.put("count", n);
        return o.toJSONString();
    }

    private static String ok(String data) {
        JSONObject o = new JSONObject(true);
        o.put("code", 0);
        o.put("data", data);
        return o.toJSONString();
    }

    private static String fail(String message) {
        JSONObject o = new JSONObject(true);
        o.put("code", 1);
        o.put("message", message);
        return o.toJSONString();
    }
}
