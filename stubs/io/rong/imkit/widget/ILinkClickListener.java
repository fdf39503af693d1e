// Stand-in for the IM kit (RongCloud IMKit): told of a tap on a link in a message text.
package io.rong.imkit.widget;

public interface ILinkClickListener {
    boolean onLinkClick(String link);
}
