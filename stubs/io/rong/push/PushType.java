// Stand-in for the IM push SDK (RongCloud push): the vendor push channels.
package io.rong.push;

public enum PushType {
    RONG, XIAOMI, HUAWEI, MEIZU, OPPO, VIVO
}
