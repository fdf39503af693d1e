// Stand-in for the IM server: an in-process relay that every RongIMClient of this process talks
// to. It knows the users (IM token -> user id) and groups of the OA server stand-in's data,
// keeps each user's messages and conversations, and hands a sent message to the online clients
// of its receivers (or keeps it until they connect).
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMServer {
    /** System property naming the OA server stand-in's data file (default stubs/oa/oa-data.json). */
    public static final String DATA_PROPERTY = "oa.server.data";

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Set<String>> groups = new HashMap<>();
    static final Map<String, List<Message>> history = new HashMap<>();
    static final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    static final Map<String, RongIMClient> online = new HashMap<>();
    static final Map<String, List<Message>> pending = new HashMap<>();
    static final Map<String, Object[]> quietHours = new HashMap<>();
    private static final Map<String, File> files = new HashMap<>();
    private static final List<String> sensitiveWords = new ArrayList<>();
    private static boolean loaded;
    private static int nextMessageId = 1;
    private static long lastTime;

    /** Takes users ({id, imToken}) and groups ({id, members}) from the OA data. */
    public static synchronized void load(JSONObject data) {
        loaded = true;
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.has("imToken")) {
                tokens.put(user.optString("imToken"), user.optString("id"));
            }
        }
        JSONArray words = data.optJSONArray("imSensitiveWords");
        for (int i = 0; words != null && i < words.length(); i++) {
            sensitiveWords.add(words.optString(i));
        }
        JSONArray groupList = data.optJSONArray("groups");
        for (int i = 0; groupList != null && i < groupList.length(); i++) {
            JSONObject group = groupList.optJSONObject(i);
            JSONArray members = group.optJSONArray("members");
            for (int j = 0; members != null && j < members.length(); j++) {
                joinGroup(group.optString("id"), members.optString(j));
            }
        }
    }

    private static void ensureLoaded() {
        String path = System.getProperty(DATA_PROPERTY, "stubs/oa/oa-data.json");
        if (loaded || !new File(path).isFile()) {
            return;
        }
        try {
            load(new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("IM server: cannot read " + path, e);
        }
    }

    /** Forgets every message, conversation and connection (users and groups stay). */
    public static synchronized void reset() {
        history.clear();
        conversations.clear();
        online.clear();
        pending.clear();
        quietHours.clear();
        files.clear();
    }

    /** Keeps an uploaded media file; its id (the message's mediaUrl) is also the OA attachment id. */
    static synchronized String storeFile(File file) {
        String name = file.getName();
        String id = java.util.UUID.randomUUID().toString().replace("-", "")
                + (name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')));
        files.put(id, file);
        return id;
    }

    /** An uploaded media file by its id, or null. */
    public static synchronized File file(String id) {
        return files.get(id);
    }

    public static synchronized void joinGroup(String groupId, String userId) {
        Set<String> members = groups.get(groupId);
        if (members == null) {
            members = new LinkedHashSet<>();
            groups.put(groupId, members);
        }
        members.add(userId);
    }

    static synchronized String userForToken(String token) {
        ensureLoaded();
        return tokens.get(token);
    }

    /** The users a message to this conversation reaches, or null when the sender may not send there. */
    static synchronized List<String> receivers(Conversation.ConversationType type, String targetId, String sender) {
        ensureLoaded();
        if (type == Conversation.ConversationType.PRIVATE) {
            List<String> one = new ArrayList<>();
            one.add(targetId);
            return one;
        }
        Set<String> members = groups.get(targetId);
        return members == null || !members.contains(sender) ? null : new ArrayList<>(members);
    }

    /** Whether the content's text holds a word the server refuses (the data's "imSensitiveWords"). */
    static synchronized boolean blocked(io.rong.imlib.model.MessageContent content) {
        ensureLoaded();
        String text = new String(content.encode(), StandardCharsets.UTF_8);
        for (String word : sensitiveWords) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    static synchronized int nextMessageId() {
        return nextMessageId++;
    }

    /** Now, but always later than the time handed out before. */
    static synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    static List<Message> history(String userId) {
        List<Message> list = history.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            history.put(userId, list);
        }
        return list;
    }

    static Map<String, Conversation> conversations(String userId) {
        Map<String, Conversation> map = conversations.get(userId);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(userId, map);
        }
        return map;
    }
}
