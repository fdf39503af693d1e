/*
 * A serializable value built once through its constructor and passed between activities.
 */
package com.rentedex.cmp.m3_base.entity;

import java.io.Serializable;

/**
 * A page of the web page stack, handed to StackWebViewActivity as the extra "pageInfo": its
 * address, the extra information given to it (JSON) and how it is shown.
 */
public class StackPageInfo implements Serializable {
    /**
     * All fields are final and set only by the constructor, so an instance never changes after it
     * is put into an Intent.
     */
    private final String url;
    private final String otherInfo;
    private final String title;
    private final boolean pushInStack;
    private final boolean animated;
    private final boolean replaceTop;

    /**
     * Order matters: three strings, then the three booleans pushInStack, animated and replaceTop.
     * Swapping same-typed arguments still compiles.
     */
    public StackPageInfo(String url, String otherInfo, String title, boolean pushInStack, boolean animated, boolean replaceTop) {
        this.url = url;
        this.otherInfo = otherInfo;
        this.title = title;
        this.pushInStack = pushInStack;
        this.animated = animated;
        this.replaceTop = replaceTop;
    }
}
