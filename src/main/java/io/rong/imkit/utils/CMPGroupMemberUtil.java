/*
 * Keeps an in-memory record of when each member of one open group chat last read it, and keeps
 * that record in step with the server. refreshData records the group as currentTarget, posts the
 * user's own read time, then fetches every member's last read time into mDataInfo. After that, new
 * group messages trigger a refetch, and single read receipts update the record in place. All state
 * is static and shared, so only one group is tracked at a time. Every network step is skipped
 * unless the read-state feature flag is on.
 */
package io.rong.imkit.utils;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPGroupMemberUtil {

    /**
     * Record for the current group, null until a fetch result is stored and again after clearData;
     * its groups list stays null until parsing finishes.
     */
    private static DataInfo mDataInfo;
    private static GroupMemberCallback memberCallback;
    /**
     * Unlike memberCallback, this listener is not cleared by clearData; it is told false there.
     */
    public static GroupMemberCallback pageCallback;
    private static String currentTarget;
    /**
     * Cached feature flag from local config; null means it has not been read yet.
     */
    private static String zxGroupMsgReadState;



    /**
     * Walks the list from the start and stops at the first member whose lasttime is not earlier,
     * so the count is right only while the list is in ascending lasttime order. Example: lasttimes
     * 10, 20, 30 with lastTime 25 give 2, but 10, 30, 20 give 1. Returns -1 when there is no
     * record.
     */
    public static int getUnReadCount(long lastTime){
        if(mDataInfo==null||mDataInfo.groups==null){
            return -1;
        }
        int unReadCount=0;
        for(GroupMember member:mDataInfo.groups){
            if(member.lasttime<lastTime){
                unReadCount++;
            }else {
                return unReadCount;
            }

        }
        return unReadCount;
    }

    /**
     * Hands out the live list itself, so callers see later moves made by refreshMember.
     */
    public static ArrayList<GroupMember> getMemberList(){
        if(mDataInfo==null||mDataInfo.groups==null){
            return new ArrayList<>();
        }
        return mDataInfo.groups;
    }

    /**
     * Reads the config JSON once and caches the value; a missing key or unparsable config both
     * cache "-1", so only the exact string "1" turns the feature on.
     */
    public static boolean isOpenReadState(){
        if(zxGroupMsgReadState==null){
            String data=LocalDataUtile.getDataForKey("config_allinfo_key",true,true);
            try {
                JSONObject object=new JSONObject(data);
                zxGroupMsgReadState=object.optString("zxGroupMsgReadState","-1");
            }catch (JSONException e){
                zxGroupMsgReadState="-1";
            }
        }
        return "1".equals(zxGroupMsgReadState);
    }

    public static void setZxGroupMsgReadState(String zxGroupMsgReadState) {
        CMPGroupMemberUtil.zxGroupMsgReadState = zxGroupMsgReadState;
    }

    /**
     * True once any fetch result is stored, even if its member list then failed to parse.
     */
    public static boolean checkInGroup(){
        return mDataInfo!=null;
    }




    /**
     * Ignores null ids, the current user and other groups. It then moves the matching member to
     * the end of the list with the new time, keeping the newest time last for getUnReadCount. An
     * unknown member causes no change and no callback.
     */
    public static synchronized void refreshMember(String targetId,String memberId,long lastTime){
        if(mDataInfo==null||mDataInfo.groups==null){
            return;
        }
        String currentUserId=CMPUserInfoManager.getUserInfo().getUserID();
        if(memberId==null||memberId.equals(currentUserId)){
            return;
        }
        if(currentTarget==null||!currentTarget.equals(targetId)){
            return;
        }

        GroupMember body=null;
        // Removing inside the for-each works only because the loop breaks before the iterator
        // advances again.
        for (GroupMember temp:mDataInfo.groups){
            if(temp.memid!=null&&temp.memid.equals(memberId)){
                mDataInfo.groups.remove(temp);
                body=temp;
                break;
            }
        }
        if(body!=null){
            body.lasttime=lastTime;
            mDataInfo.groups.add(body);
            if(memberCallback!=null){
                memberCallback.call(true);
            }
            if(pageCallback!=null){
                pageCallback.call(true);
            }
        }

    }


    /**
     * Any new message in the tracked group refetches the whole list instead of editing the record.
     */
    public static synchronized void noticeGroupMessage(String messageId, String targetId, List<String> atUserIds,long time){
        if(mDataInfo==null||mDataInfo.groups==null){
            return;
        }
        if(currentTarget ==null||!currentTarget.equals(targetId)){
            return;
        }
        activeGetMemberInfo(currentTarget,null);
    }


    /**
     * currentTarget must be set before the fetch so its response passes the stale-group check.
     */
    public static void refreshData(String targetId, GroupMemberCallback call){
        if(!isOpenReadState()){
            return;
        }
        currentTarget =targetId;
        memberCallback=call;
        activeUpdateLastTime(targetId,true,null);

    }

    public static void clearData(){
        mDataInfo=null;
        memberCallback=null;
        currentTarget=null;
        if(pageCallback!=null){
            pageCallback.call(false);
        }
    }

    /**
     * Rebuilds mDataInfo from scratch on each response and leaves the current user out of the
     * list.
     */
    public static void activeGetMemberInfo(final String mTargetId,final GroupMemberCallback callback){
        if(!isOpenReadState()){
            return;
        }
        String url= ServerInfoManager.getServerInfo().getServerurlForRentedex()+"/rest/uc/rong/groups/getgroupMembersLastTime/"+mTargetId;
        OkHttpRequestUtil.getAsync(url, new CMPThreadStringHttpResponseHandler() {

            @Override
            public void onSuccess(String responseStr) {
                // A late answer for a group that is no longer open is dropped.
                if(!mTargetId.equals(currentTarget)){
                    return;
                }
                try{
                    JSONObject object=new JSONObject(responseStr);
                    // The record is replaced before parsing, so if a later step throws, groups
                    // stays null, getUnReadCount returns -1 and checkInGroup returns true.
                    CMPGroupMemberUtil.mDataInfo =new DataInfo();
                    CMPGroupMemberUtil.mDataInfo.total=object.optInt("total",0);
                    CMPGroupMemberUtil.mDataInfo.status=object.optString("status","ok");
                    ArrayList<GroupMember> list=new ArrayList<>();
                    JSONArray groupsObject=object.optJSONArray("groups");
                    if(groupsObject!=null&&groupsObject.length()>0){
                        String currentUserId=CMPUserInfoManager.getUserInfo().getUserID();
                        int size=groupsObject.length();
                        for(int i=0;i<size;i++){
                            GroupMember info=new GroupMember();
                            JSONObject temp=groupsObject.getJSONObject(i);
                            info.memid=temp.optString("memid");
                            if(currentUserId.equals(info.memid)){
                                continue;
                            }
                            info.postname=temp.optString("postname");
                            // An empty or non-numeric lasttime throws here, and the catch below
                            // reports false to memberCallback.
                            info.lasttime=Long.parseLong(temp.optString("lasttime"));
                            info.memname=temp.optString("memname");
                            info.groupid=temp.optString("groupid");
                            list.add(info);
                        }
                    }

                    CMPGroupMemberUtil.mDataInfo.groups=list;
                    if(CMPGroupMemberUtil.memberCallback!=null){
                        CMPGroupMemberUtil.memberCallback.call(true);
                    }
                    if(CMPGroupMemberUtil.pageCallback!=null){
                        CMPGroupMemberUtil.pageCallback.call(true);
                    }
                }catch (Exception e){
                    if(CMPGroupMemberUtil.memberCallback!=null){
                        CMPGroupMemberUtil.memberCallback.call(false);
                    }

                    if(CMPGroupMemberUtil.pageCallback!=null){
                        CMPGroupMemberUtil.pageCallback.call(true);
                    }
                }
            }

            @Override
            public void onError(JSONObject errorObject) {
                if(CMPGroupMemberUtil.memberCallback!=null){
                    CMPGroupMemberUtil.memberCallback.call(false);
                }
                if(CMPGroupMemberUtil.pageCallback!=null){
                    CMPGroupMemberUtil.pageCallback.call(true);
                }
            }

        });
    }

    /**
     * Sends the group id and the current time in milliseconds, as a string. When isGetInfo is true
     * the member fetch runs after the POST finishes, on success or on error, so a failed update
     * never skips the fetch.
     */
    public static void activeUpdateLastTime(final String mTargetId,final boolean isGetInfo,final GroupMemberCallback memberCallback){
        if(!isOpenReadState()){
            return;
        }
        final String url= ServerInfoManager.getServerInfo().getServerurlForRentedex()+"/rest/uc/rong/groups/putGroupMemberLastTime";
        JSONObject parms=new JSONObject();
        try{
            parms.put("groupId",mTargetId);
            parms.put("triggertiem",String.valueOf(System.currentTimeMillis()));
        }catch (JSONException e){
            LogUtils.e("拼接登录参数错误");
        }
        OkHttpRequestUtil.postAsync(url, parms.toString(), 30000L, "application/json"
                , HeaderUtile.getDefHander(), new CMPThreadStringHttpResponseHandler(true,true) {
            @Override
            public void onSuccess(String responseStr) {
                if(isGetInfo) {
                    activeGetMemberInfo(mTargetId,memberCallback);
                }


            }

            @Override
            public void onError(JSONObject errorObject) {
                if(isGetInfo){
                    activeGetMemberInfo(mTargetId,memberCallback);
                }
            }

        });
    }

    /**
     * total and status are stored as received and are not checked against the list; groups is
     * written directly by the outer class.
     */
    public static class DataInfo{
        private String status;
        private int total;
        ArrayList<GroupMember> groups;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public ArrayList<GroupMember> getGroups() {
            return groups;
        }

        public void setGroups(ArrayList<GroupMember> groups) {
            this.groups = groups;
        }
    }
    public static class GroupMember{
        private long lasttime;
        private String postname;
        private String memname;
        private String groupid;
        private String memid;

        public String getPostname() {
            return postname;
        }

        public void setPostname(String postname) {
            this.postname = postname;
        }

        public long getLasttime() {
            return lasttime;
        }

        public void setLasttime(long lasttime) {
            this.lasttime = lasttime;
        }
        public String getMemname() {
            return memname;
        }

        public void setMemname(String memname) {
            this.memname = memname;
        }

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public String getMemid() {
            return memid;
        }

        public void setMemid(String memid) {
            this.memid = memid;
        }
    }


    /**
     * isOk is false for memberCallback after a failed fetch and for pageCallback on clearData.
     */
    public interface GroupMemberCallback{
        void call(boolean isOk);
    }
}
