// Stand-in for the IM kit (RongCloud IMKit): draws the multi-select "more" bar into the input area.
package io.rong.imkit.actions;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.util.List;

public interface IMoreClickAdapter {
    void bindView(ViewGroup viewGroup, Fragment fragment, List<IClickActions> actions);

    void hideMoreActionLayout();

    boolean isMoreActionShown();
}
