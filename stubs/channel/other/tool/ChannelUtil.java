// Stand-in for the build-channel library (channel.other.tool.ChannelUtil): the standard channel's answers.
package channel.other.tool;

import android.widget.ImageView;

public class ChannelUtil {
    private static final BaseInterface BASE = new BaseInterface();

    public static BaseInterface getBaseInterface() {
        return BASE;
    }

    public static class BaseInterface {
        /** The standard channel stretches the splash image over the screen. */
        public void fixXyOfLoadImage(ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        public String getWPSAgentAction() {
            return "com.rentedex.cmp.wps.agent";
        }

        public String getM3Channel() {
            return "standard";
        }
    }
}
