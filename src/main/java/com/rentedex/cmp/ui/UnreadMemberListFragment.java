/*
 * Builds a plain list of names from CMPGroupMemberUtil's shared member list, taking as many as
 * getUnReadCount gives for msgTime. It installs itself as CMPGroupMemberUtil's page callback so
 * that a later update redraws the list, and it drops that link when its view is destroyed.
 */
package com.rentedex.cmp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.utils.CMPGroupMemberUtil;

/**
 * 群消息的未读成员列表。消息发送时间由 msgTime 传入；成员的已读时间是会话页面打开群时
 * CMPGroupMemberUtil 从 OA 服务器取到的，之后有更新时列表随之刷新
 */
public class UnreadMemberListFragment extends Fragment {
    /**
     * Static and shared by every instance, so the caller sets it before the fragment shows.
     */
    public static long msgTime;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        // post moves the redraw onto the list's UI thread, and the null check skips updates that
        // arrive after onDestroyView.
        CMPGroupMemberUtil.pageCallback = success -> {
            if (listView != null) {
                listView.post(this::showUnread);
            }
        };
        showUnread();
        return listView;
    }

    private void showUnread() {
        if (getContext() == null) {
            return;
        }
        // 成员按已读时间从早到晚排列，未读的是前 getUnReadCount 个
        List<CMPGroupMemberUtil.GroupMember> members = new ArrayList<>(CMPGroupMemberUtil.getMemberList());
        int unread = CMPGroupMemberUtil.getUnReadCount(msgTime);
        List<String> names = new ArrayList<>();
        // Bounded by both counts. With 5 members and an unread count of 7, only 5 names show; a
        // count of 0 or less gives an empty list.
        for (int i = 0; i < unread && i < members.size(); i++) {
            names.add(members.get(i).getMemname());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        // Cleared so the static field no longer holds this fragment once its view is gone.
        CMPGroupMemberUtil.pageCallback = null;
    }
}
