// Stand-in for the OA server's online office route, added to OaServer: the address at
// which an IM file can be viewed online. The viewer behind that address is an office renderer and
// is not rebuilt here; the address names this server, the file and its type.
package oa;

import org.json.JSONObject;

public class OaOfficeRoutes {

    public static void register() {
        OaServer.route("/rest/attachment/online/url", OaOfficeRoutes::onlineUrl);
    }

    /** ?fileId=&ext= -> {code:200, data:{url}} for a logged-in user; 401 without a session. */
    private static String onlineUrl(OaServer server, OaServer.Request request) throws Exception {
        if (request.user == null) {
            return "401";
        }
        String fileId = request.param("fileId");
        String ext = request.param("ext");
        if (fileId.isEmpty()) {
            return new JSONObject().put("code", "500").put("message", "缺少文件").toString();
        }
        String url = server.url() + "/office/view?fileId=" + java.net.URLEncoder.encode(fileId, "UTF-8") + "&ext=" + ext;
        return new JSONObject().put("code", "200").put("data", new JSONObject().put("url", url)).toString();
    }
}
