package com.rentedex.cmp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 群消息的未读成员列表。消息发送时间由 msgTime 传入，成员取自 OA 服务器
 * /rest/uc/rong/unread/members?sendTime=（回复 {"data":[{"name":...}]}）
 */
public class UnreadMemberListFragment extends Fragment {
    public static long msgTime;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ListView listView = new ListView(inflater.getContext());
        if (ServerInfoManager.getServerInfo() == null) {
            return listView;
        }
        String url = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/uc/rong/unread/members?sendTime=" + msgTime;
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String responseText) {
                List<String> names = new ArrayList<>();
                try {
                    JSONArray data = new JSONObject(responseText).optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        names.add(data.optJSONObject(i).optString("name"));
                    }
                } catch (Exception e) {
                    names.clear();
                }
                if (getContext() != null) {
                    listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
                }
            }

            @Override
            public void onError(JSONObject error) {
            }
        });
        return listView;
    }
}
