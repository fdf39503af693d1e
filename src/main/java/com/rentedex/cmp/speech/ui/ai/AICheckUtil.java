/*
 * Loads the speech and face configuration bundled as an app asset and turns it into shared runtime
 * state. initData reads the asset into a string with readTextFile, then doData parses it and
 * copies the unit, voice and face credentials into SpeechAuthManager.xzServiceDada and the static
 * face Config. The resulting status code and message are saved through LocalDataUtile; when the
 * code is 1000 the speech service is started and, for the new assistant, script, error-correction
 * and pinyin updates are checked.
 */
package com.rentedex.cmp.speech.ui.ai;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.baidu.aip.fl.Config;
import com.baidu.aip.fl.FaceManager;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.speech.data.manager.SpeechAuthManager;
import com.rentedex.cmp.speech.data.model.BaiduAiConfig;
import com.rentedex.cmp.speech.data.model.BaiduAndroidVoiceApp;
import com.rentedex.cmp.speech.data.model.BaiduAppError;
import com.rentedex.cmp.speech.data.model.BaiduAppKey;
import com.rentedex.cmp.speech.data.model.BaiduFaceDetectApp;
import com.rentedex.cmp.speech.data.model.BaiduUnitApp;
import com.rentedex.cmp.speech.data.model.ScriptMd5;
import com.rentedex.cmp.speech.data.model.XZData;
import com.rentedex.cmp.speech.data.model.XZServiceDada;
import com.rentedex.cmp.speech.data.model.XZconfig;
import com.rentedex.cmp.speech.domain.engine.ScriptManageEngine;
import com.rentedex.cmp.speech.domain.engine.SpeechErrorCorrectEngine;
import com.rentedex.cmp.speech.domain.engine.SpeechPinyinEngine;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;
import com.rentedex.cmp.speech.ui.service.SpeechMyServerOpen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AICheckUtil {

    /**
     * Runs on the caller's thread, including the asset read, the JSON parsing, any service start
     * and the update checks triggered in doData.
     */
    public static void initData(Context context) {
        //获取AssetManager对象
        AssetManager assetManager = context.getAssets();
        //通过AssetManager对象打开baidu.txt文件，并获取到输入流
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("baidu.txt");
        } catch (IOException e) {
        }
        //将输入流交给readTextFile()写成的方法来处理，获取到返回值则是baidu.txt文件中的内容
        String content = readTextFile(inputStream);
        try {
            // A malformed file fails at the JSONObject constructor, the first step of doData, so
            // it is only logged and no shared state or saved value is changed.
            doData(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void doData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        BaiduAiConfig bc = GsonUtil.fromJson(object, BaiduAiConfig.class);
        // When mapping gives null, nothing is saved locally and no service or update check is
        // started.
        if (null != bc) {
            BaiduAppKey bk = bc.getBaiduAppKey();
            if (null != bk) {
                // Fresh objects are built on each call and installed with setXzData, so a section
                // missing from the file leaves those setters uncalled instead of keeping values
                // from an earlier load.
                XZData xzData = new XZData();
                XZconfig xZconfig = new XZconfig();
                BaiduUnitApp unit = bk.getBaiduUnitApp();
                if (null != unit) {
                    xzData.setEndTime(unit.getEndTime());
                    BaiduAppError error = unit.getBaiduAppError();
                    // Code and message come from the unit section's error block when present,
                    // otherwise 1000 and "ok", the value tested below to start the service.
                    // Without a unit section neither is written here, so the shared object keeps
                    // whatever code it already had.
                    if (null != error) {
                        SpeechAuthManager.xzServiceDada.setCode(error.getCode());
                        SpeechAuthManager.xzServiceDada.setMsg(error.getMessage());
                    } else {
                        SpeechAuthManager.xzServiceDada.setCode(1000);
                        SpeechAuthManager.xzServiceDada.setMsg("ok");
                    }
                    xZconfig.setUnitAPIKey(unit.getUnitAPIKey());
                    xZconfig.setUnitAppID(unit.getUnitAppID());
                    xZconfig.setUnitSceneID(unit.getUnitSceneID());
                    xZconfig.setUnitSecretKey(unit.getUnitSecretKey());
                    xZconfig.setUnitVersion(unit.getUnitVersion());
                    xZconfig.setXiaozVersion(unit.getXiaozVersion());
                }
                BaiduAndroidVoiceApp baiduAndroidVoiceApp = bk.getBaiduAndroidVoiceApp();
                if (null != baiduAndroidVoiceApp) {
                    xZconfig.setAndroidAppID(baiduAndroidVoiceApp.getAndroidAppID());
                    xZconfig.setAndroidAPIKey(baiduAndroidVoiceApp.getAndroidAPIKey());
                    xZconfig.setAndroidSecretKey(baiduAndroidVoiceApp.getAndroidSecretKey());
                }
                xzData.setxZconfig(xZconfig);
                SpeechAuthManager.xzServiceDada.setXzData(xzData);
                BaiduFaceDetectApp faceDetectApp = bk.getBaiduFaceDetectApp();
                if (null != faceDetectApp) {
                    // Face setup runs whatever the unit status code is; the keys are written to
                    // the static Config fields before FaceManager.init is called.
                    Config.apiKey = faceDetectApp.getFaceDetectAPIKey();
                    Config.secretKey = faceDetectApp.getFaceDetectSecretKey();
                    FaceManager.init(BaseApplication.getInstance());
                }
            } else {
                // With no app key block the shared status object is replaced, so the code saved
                // and tested below is whatever a new XZServiceDada holds.
                SpeechAuthManager.xzServiceDada = new XZServiceDada();
            }
            // Both values are saved after either branch, so the stored pair matches the state this
            // load left behind.
            LocalDataUtile.saveDataForKey("speesh_n", String.valueOf(SpeechAuthManager.xzServiceDada.getCode()), true);
            LocalDataUtile.saveDataForKey("speesh_meesage_n", SpeechAuthManager.xzServiceDada.getMsg(), true);
            // Only code 1000 starts SpeechMyServerOpen and the update checks; any other code stops
            // after saving.
            if (1000 == SpeechAuthManager.xzServiceDada.getCode()) {
                Intent intent = new Intent(BaseApplication.getInstance(), SpeechMyServerOpen.class);
                BaseApplication.getInstance().startService(intent);
                if (XiaoZhiUtil.isNewXiaozi()) {
                    // When versionCompare is true for V_8_0, update decisions come from md5 blocks
                    // in this same JSON; otherwise each engine runs its own update check.
                    if(ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)){
                        if(object.has("checkAppMd5")){
                            ScriptMd5 checkAppMd5 = GsonUtil.fromJson(object.optJSONObject("checkAppMd5"), ScriptMd5.class);
                            // A download is requested only when the block's download flag is true,
                            // passing its md5 to the engine.
                            if(checkAppMd5.getDownload()){
                                ScriptManageEngine.getInstance().downLoadScript(checkAppMd5.getMd5());
                            }
                        }
                        if(object.has("checkSpeechErrorMd5")){
                            ScriptMd5 checkSpeechErrorMd5 = GsonUtil.fromJson(object.optJSONObject("checkSpeechErrorMd5"), ScriptMd5.class);
                            if(checkSpeechErrorMd5.getDownload()){
                                SpeechErrorCorrectEngine.getInstance().downLoadScript(checkSpeechErrorMd5.getMd5());
                            }
                        }
                        if(object.has("checkRosterPinyinMd5")){
                            // The pinyin block goes to checkUpdate as raw JSON instead of being
                            // mapped to ScriptMd5.
                            SpeechPinyinEngine.getInstance().checkUpdate(object.optJSONObject("checkRosterPinyinMd5"));
                        }
                    }else{
                        ScriptManageEngine.getInstance().checkScriptUpdate();
                        SpeechErrorCorrectEngine.getInstance().checkErrorUpdate();
                    }
                }
            }
        }
    }

    /**
     * 读取文本文件中的内容
     *
     * @param inputStream 输入流
     * @return
     */
    private static String readTextFile(InputStream inputStream) {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
        // An IOException mid-read is swallowed and the bytes gathered so far are returned, which
        // may be an empty string.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
        }
        // Decoded with the platform default charset, since toString() is called without one.
        return outputStream.toString();
    }

    /**
     * These three getters return fixed literals and do not read any value loaded by doData.
     */
    public static String getAppId() {
        return "YOUR_APP_ID";
    }

    public static String getAppKey() {
        return "YOUR_API_KEY";
    }

    public static String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }
}
