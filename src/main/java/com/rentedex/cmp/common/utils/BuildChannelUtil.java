/*
 * Reads build_channel through the application instance, so BaseApplication.onCreate must have run,
 * and any other or missing value gives false.
 */
package com.rentedex.cmp.common.utils;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.utiles.MainifestUtile;

/** Whether this build was made by the cloud packaging service (manifest meta-data build_channel = "cloud"). */
public class BuildChannelUtil {
    public static boolean isCloudBuild() {
        return "cloud".equals(MainifestUtile.getMetaValue(BaseApplication.getInstance(), "build_channel"));
    }
}
