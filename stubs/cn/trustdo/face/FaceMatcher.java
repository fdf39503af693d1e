// Stand-in for the face-recognition SDK behind FaceVerifyUtil: no camera here, so the match result is the
// setting face_stand_in_match (app preferences, default false = no face matched).
package cn.trustdo.face;

import com.rentedex.cmp.SpeechApp;

public class FaceMatcher {
    public static boolean matchCurrentUser() {
        return SpeechApp.getInstance().getSharedPreferences().getBoolean("face_stand_in_match", false);
    }
}
