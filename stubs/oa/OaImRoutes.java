// Stand-in for the OA server's IM routes, added to OaServer: joining a group by QR code
// (which also adds the member on the IM relay), storing combined forwards, the members' read
// positions in a group, IM user and group info, and the user's reminder and push settings. All
// state lives in the server's data.
package oa;

import io.rong.imlib.IMServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class OaImRoutes {

    public static void register() {
        OaServer.route("/rest/uc/rong/groups/joinforqr", OaImRoutes::joinForQr);
        OaServer.route("/rest/uc/rong/chatmessage/create", OaImRoutes::createChatMessage);
        OaServer.route("/rest/uc/rong/groups/putGroupMemberLastTime", OaImRoutes::putLastTime);
        OaServer.route("/rest/uc/rong/groups/getgroupMembersLastTime/", OaImRoutes::lastTimes);
        OaServer.route("/rest/uc/rong/users/info/", OaImRoutes::userInfo);
        OaServer.route("/rest/uc/rong/groups/info/", OaImRoutes::groupInfo);
        OaServer.route("/rest/uc/rong/users/remindConfig", (server, request) -> answer("200",
                request.user == null ? new JSONArray() : request.user.optJSONArray("remindConfig")));
        OaServer.route("/rest/m3/individual/pushConfig", (server, request) -> answer("200",
                request.user == null ? null : request.user.optJSONObject("pushConfig")));
    }

    private static String answer(String code, Object data) throws Exception {
        return new JSONObject().put("code", code).put("data", data == null ? JSONObject.NULL : data).toString();
    }

    private static String lastSegment(OaServer.Request request) {
        return request.path.substring(request.path.lastIndexOf('/') + 1);
    }

    private static JSONObject group(OaServer server, String groupId) {
        JSONArray groups = server.data.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            if (groups.optJSONObject(i).optString("id").equals(groupId)) {
                return groups.optJSONObject(i);
            }
        }
        return null;
    }

    private static boolean member(JSONObject group, String userId) {
        JSONArray members = group.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (members.optString(i).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** {groupId} -> code 200 joined, 6031 already a member, 6004 no such group. */
    private static synchronized String joinForQr(OaServer server, OaServer.Request request) throws Exception {
        if (request.user == null) {
            return "401";
        }
        JSONObject group = group(server, new JSONObject(request.body).optString("groupId"));
        if (group == null) {
            return new JSONObject().put("code", "6004").put("message", "群组不存在").toString();
        }
        String userId = request.user.getString("id");
        String code = "6031";
        if (!member(group, userId)) {
            group.getJSONArray("members").put(userId);
            IMServer.joinGroup(group.getString("id"), userId);
            code = "200";
        }
        return new JSONObject().put("code", code).put("groupName", group.getString("name")).toString();
    }

    /** Keeps the forwarded records under a new id. */
    private static synchronized String createChatMessage(OaServer server, OaServer.Request request) throws Exception {
        JSONObject record;
        try {
            record = new JSONObject(request.body);
        } catch (Exception e) {
            return new JSONObject().put("code", "500").put("message", "聊天记录格式错误").toString();
        }
        JSONArray records = server.data.optJSONArray("chatMessages");
        if (records == null) {
            records = new JSONArray();
            server.data.put("chatMessages", records);
        }
        String id = "cm" + (records.length() + 1);
        records.put(record.put("id", id));
        return answer("200", new JSONObject().put("id", id));
    }

    /** {groupId, triggertiem}: the user has read the group up to that time. */
    private static synchronized String putLastTime(OaServer server, OaServer.Request request) throws Exception {
        if (request.user == null) {
            return "401";
        }
        JSONObject body = new JSONObject(request.body);
        JSONObject group = group(server, body.optString("groupId"));
        if (group == null || !member(group, request.user.getString("id"))) {
            return new JSONObject().put("code", "500").put("message", "不在群组中").toString();
        }
        if (!group.has("lastTimes")) {
            group.put("lastTimes", new JSONObject());
        }
        group.getJSONObject("lastTimes").put(request.user.getString("id"), body.getString("triggertiem"));
        return new JSONObject().put("code", "200").toString();
    }

    /** The members with their read positions, earliest first. */
    private static synchronized String lastTimes(OaServer server, OaServer.Request request) throws Exception {
        if (request.user == null) {
            return "401";
        }
        JSONObject group = group(server, lastSegment(request));
        if (group == null) {
            return new JSONObject().put("code", "6004").put("message", "群组不存在").toString();
        }
        JSONObject times = group.optJSONObject("lastTimes");
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        JSONArray members = group.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject user = server.userBy("id", members.getString(i));
            list.add(new JSONObject().put("memid", members.getString(i)).put("groupid", group.getString("id"))
                    .put("memname", user == null ? "" : user.optString("name"))
                    .put("postname", user == null ? "" : user.optString("postId"))
                    .put("lasttime", times == null ? "0" : times.optString(members.getString(i), "0")));
        }
        list.sort((a, b) -> Long.compare(Long.parseLong(a.optString("lasttime")), Long.parseLong(b.optString("lasttime"))));
        return new JSONObject().put("total", list.size()).put("status", "ok").put("groups", new JSONArray(list)).toString();
    }

    private static String userInfo(OaServer server, OaServer.Request request) throws Exception {
        JSONObject user = server.userBy("id", lastSegment(request));
        return user == null ? new JSONObject().put("code", "404").put("message", "人员不存在").toString()
                : answer("200", new JSONObject().put("id", user.getString("id")).put("name", user.optString("name")));
    }

    private static String groupInfo(OaServer server, OaServer.Request request) throws Exception {
        JSONObject group = group(server, lastSegment(request));
        return group == null ? new JSONObject().put("code", "6004").put("message", "群组不存在").toString()
                : answer("200", new JSONObject().put("id", group.getString("id")).put("name", group.getString("name")));
    }
}
