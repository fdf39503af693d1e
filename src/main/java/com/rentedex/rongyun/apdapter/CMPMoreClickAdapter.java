/*
 * Re-binds each button of the multi-select bar so its action runs only while at least one message
 * is checked.
 */
package com.rentedex.rongyun.apdapter;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.util.List;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.actions.MoreClickAdapter;
import io.rong.imkit.fragment.ConversationFragment;

/**
 * 多选操作栏：没有选中任何消息时按钮不响应
 */
public class CMPMoreClickAdapter extends MoreClickAdapter {

    @Override
    public void bindView(ViewGroup viewGroup, Fragment fragment, List<IClickActions> actions) {
        super.bindView(viewGroup, fragment, actions);
        // Child i is paired with actions.get(i), which relies on the superclass adding one child
        // per action in list order. The new listener replaces the one set by super.bindView.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final IClickActions action = actions.get(i);
            viewGroup.getChildAt(i).setOnClickListener(v -> {
                if (!((ConversationFragment) fragment).getCheckedMessages().isEmpty()) {
                    action.onClick(fragment);
                }
            });
        }
    }
}
