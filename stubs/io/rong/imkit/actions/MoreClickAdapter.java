// Stand-in for the IM kit (RongCloud IMKit): the stock "more" bar, one image button per action.
package io.rong.imkit.actions;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class MoreClickAdapter implements IMoreClickAdapter {
    private ViewGroup bar;

    @Override
    public void bindView(ViewGroup viewGroup, final Fragment fragment, List<IClickActions> actions) {
        bar = viewGroup;
        bar.removeAllViews();
        for (final IClickActions action : actions) {
            ImageView button = new ImageView(viewGroup.getContext());
            button.setImageDrawable(action.obtainDrawable(viewGroup.getContext()));
            button.setOnClickListener(v -> action.onClick(fragment));
            bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMoreActionLayout() {
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isMoreActionShown() {
        return bar != null && bar.getVisibility() == View.VISIBLE;
    }
}
