// Stand-in for the mokey hardware key (trustdo mokey SDK): signs base64("account:time:HMAC-SHA256(account:time)")
// with the key's secret, the setting mokey_secret (app preferences); no key plugged in (no secret) fails.
package cn.trustdo.mokey;

import com.rentedex.cmp.SpeechApp;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MokeyDevice {
    public static String signAccessToken(String account) throws Exception {
        String secret = SpeechApp.getInstance().getSharedPreferences().getString("mokey_secret", null);
        if (secret == null) {
            throw new IllegalStateException("no mokey key");
        }
        String text = account + ":" + System.currentTimeMillis();
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString((text + ":" + signature).getBytes(StandardCharsets.UTF_8));
    }
}
