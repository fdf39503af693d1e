// Stand-in for the Baidu face liveness SDK (com.baidu.aip.fl): the keys FaceManager.init uses.
package com.baidu.aip.fl;

public class Config {
    public static String apiKey = "";
    public static String secretKey = "";
}
