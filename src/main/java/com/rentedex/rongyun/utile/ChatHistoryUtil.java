/*
 * Builds the JSON payload for forwarding several chat messages as one combined record, posts it to
 * the server, and formats the title shown for such a record. generalChatHistory calls
 * getConbimeMessageData, which turns each selected message into one entry of a "data" array and
 * adds the receiver and save-document fields. It then sends that string with an asynchronous POST
 * whose outcome reaches the caller's handler. The overloads without isSaveDoc pass false. The
 * title builder is separate and reads names from group, user and current-user lookups.
 */
package com.rentedex.rongyun.utile;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.utils.UnicodeUtil;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;

import io.rong.imkit.message.CMPReferenceMessage;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.TextMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatHistoryUtil {
    /**合并转发选中的消息*/
    public static void generalChatHistory(List<Message> selectMessages, String receiverId, Conversation.ConversationType conversationType, CMPStringHttpResponseHandler handler){
        // Forwards with isSaveDoc false, so the payload carries "isSaveDoc":"0".
        generalChatHistory( selectMessages,  receiverId, conversationType,  handler, false);
    }

    /**合并转发选中的消息*/
    public static void generalChatHistory(List<Message> selectMessages, String receiverId, Conversation.ConversationType conversationType, CMPStringHttpResponseHandler handler,boolean isSaveDoc){
        // The payload is null if building it failed; the handler is then told of the failure and
        // nothing is posted.
        final String fmessageDatas = getConbimeMessageData(selectMessages , receiverId,conversationType,isSaveDoc);
        if (fmessageDatas == null) {
            handler.onError(null);
            return;
        }
        // The endpoint is the configured server base URL with a fixed path appended; the call
        // returns at once and the handler receives the server's reply or error later.
        OkHttpRequestUtil.postAsync(ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/uc/rong/chatmessage/create", fmessageDatas,handler);
    }

    /**获取合并转发的标题*/
    public static String getConbimeMessageTitle(List<Message> selectMessages, String receiverId, Conversation.ConversationType conversationType, Context context) {
        String targetName = "";
        String sendName = "";
        // Group titles use only the group name; this group lookup is outside the try, so an
        // exception from it reaches the caller.
        if(conversationType == Conversation.ConversationType.GROUP){
            targetName = context.getString(R.string.rc_combine_group_chat,Rongtest.getGroupInfo(receiverId).getName());
        }else{
            // A failure in either name lookup is swallowed, leaving whichever name was not yet set
            // as an empty string, so a title is still produced.
            try {
                targetName = RongUtile.getUserInfo(receiverId).getName();
                sendName = CMPUserInfoManager.getUserInfo().getUserName();
            }catch (Exception e){
            }
            // The two names are first joined by the rc_combine_and format, receiver first and
            // current user second, and that result is placed into the rc_combine_the_group_chat_of
            // format.
            targetName = context.getString(
                    R.string.rc_combine_the_group_chat_of,
                    context.getString(R.string.rc_combine_and, targetName,sendName)
            );
        }

        return targetName;
    }

    /**生成转发的消息*/
    public static String getConbimeMessageData(List<Message> selectMessages, String receiverId, Conversation.ConversationType conversationType){
        // Same as the four-argument form with isSaveDoc false.
        return getConbimeMessageData( selectMessages,  receiverId,  conversationType, false);
    }
    /**生成转发的消息*/
    public static String getConbimeMessageData(List<Message> selectMessages, String receiverId, Conversation.ConversationType conversationType,boolean isSaveDoc){
        String fmessageDatas = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            MessageContent mcontent = null;

            // Entries keep the list's order. A content matching none of the branches adds no
            // entry, and the first matching branch wins, so QuoteMessage is tested before
            // TextMessage.
            for(Message item : selectMessages){
                mcontent = item.getContent();
                if(mcontent instanceof QuoteMessage){
                    JSONObject itemObj  = new JSONObject();
                    itemObj.put("content",UnicodeUtil.escape(((QuoteMessage) mcontent).getContent()));
                    // The sent time is written as a decimal string, e.g. 1234 becomes "1234", not
                    // as a JSON number.
                    itemObj.put("createDate", String.valueOf(item.getSentTime()));
                    itemObj.put("creatorId",item.getSenderUserId());
                    itemObj.put("type","text");
                    itemObj.put("subType","quote");
                    String extrarContent = ((QuoteMessage) mcontent).getExtra();
                    // The quote's extra is parsed as a JSON object and its "content" field becomes
                    // extendContent; that field is empty when absent. Any parse failure falls back
                    // to an empty string instead of dropping the message.
                    try{
                        JSONObject extrarJsonObject = new JSONObject(extrarContent);
                        itemObj.put("extendContent", UnicodeUtil.escape(extrarJsonObject.optString("content")));
                    }catch(Exception e){
                        itemObj.put("extendContent","");
                    }
                    itemObj.put("creatorName", RongUtile.getUserInfo(item.getSenderUserId()).getName());
                    jsonArray.put(itemObj);
                }else if(mcontent instanceof TextMessage){
                    JSONObject itemObj  = new JSONObject();
                    itemObj.put("content",UnicodeUtil.escape(((TextMessage) mcontent).getContent()));
                    itemObj.put("createDate", String.valueOf(item.getSentTime()));
                    itemObj.put("creatorId",item.getSenderUserId());
                    itemObj.put("type","text");
                    itemObj.put("creatorName", RongUtile.getUserInfo(item.getSenderUserId()).getName());
                    jsonArray.put(itemObj);
                }else if(mcontent instanceof FileMessage){
                    JSONObject itemObj  = new JSONObject();
                    // File, image and GIF entries carry no text; the remote location goes into
                    // externalId and type tells the receiver which kind of media it is.
                    itemObj.put("content","");
                    itemObj.put("createDate", String.valueOf(item.getSentTime()));
                    itemObj.put("creatorId",item.getSenderUserId());
                    itemObj.put("externalId",((FileMessage) mcontent).getFileUrl().toString());
                    itemObj.put("type","file");
                    itemObj.put("creatorName", RongUtile.getUserInfo(item.getSenderUserId()).getName());
                    jsonArray.put(itemObj);
                }else if(mcontent instanceof ImageMessage){
                    JSONObject itemObj  = new JSONObject();
                    itemObj.put("content","");
                    itemObj.put("createDate", String.valueOf(item.getSentTime()));
                    itemObj.put("creatorId",item.getSenderUserId());
                    itemObj.put("externalId",((ImageMessage) mcontent).getRemoteUri().toString());
                    itemObj.put("type","image");
                    itemObj.put("creatorName", RongUtile.getUserInfo(item.getSenderUserId()).getName());
                    jsonArray.put(itemObj);
                }else if(mcontent instanceof GIFMessage){
                    JSONObject itemObj  = new JSONObject();
                    itemObj.put("content","");
                    itemObj.put("createDate", String.valueOf(item.getSentTime()));
                    itemObj.put("creatorId",item.getSenderUserId());
                    itemObj.put("externalId",((GIFMessage) mcontent).getRemoteUri().toString());
                    itemObj.put("type","gif");
                    itemObj.put("creatorName", RongUtile.getUserInfo(item.getSenderUserId()).getName());
                    jsonArray.put(itemObj);
                }else if(mcontent instanceof CMPReferenceMessage){
                    CMPReferenceMessage referenceMessage = (CMPReferenceMessage)mcontent;
                    JSONObject itemObj  = new JSONObject();
                    itemObj.put("content", UnicodeUtil.escape(referenceMessage.getEditSendText()));
                    itemObj.put("createDate", String.valueOf(item.getSentTime()));
                    itemObj.put("creatorId",item.getSenderUserId());
                    itemObj.put("type","text");
                    itemObj.put("creatorName", RongUtile.getUserInfo(item.getSenderUserId()).getName());
                    itemObj.put("subType","CMPReferMessage");
                    // The referenced message is re-encoded to bytes and parsed back as a JSON
                    // object; decoding with a named charset can throw a checked exception, which
                    // the outer catch turns into a null result.
                    byte[] bs = referenceMessage.getReferenceContent().encode();
                    JSONObject extendContentObj = new JSONObject(new String(bs, "UTF-8"));
                    // For media content, putting null removes thumbUri and localPath from the
                    // object, as org.json does for null values, so those two keys are left out of
                    // the payload.
                    if (referenceMessage.getReferenceContent() instanceof MediaMessageContent) {

                        extendContentObj.put("thumbUri",null);
                        extendContentObj.put("localPath",null);
                    }

                    // The wrapper holds the object name and the referenced message, then is
                    // serialized and escaped, so extendContent is a string holding JSON rather
                    // than a nested object.
                    JSONObject extendContent = new JSONObject();
                    extendContent.put("objName",referenceMessage.getObjName());
                    extendContent.put("referMsgObj",extendContentObj);
                    itemObj.put("extendContent",UnicodeUtil.escape(extendContent.toString()));
                    jsonArray.put(itemObj);
                }
            }
            jsonObject.put("data",jsonArray);
            jsonObject.put("receiverId",receiverId);
            // Only GROUP maps to "group"; every other conversation type, such as a private chat,
            // is sent as "personal".
            jsonObject.put("receiverType" , conversationType == Conversation.ConversationType.GROUP? "group":"personal");
            jsonObject.put("isSaveDoc",isSaveDoc?"1":"0");
            fmessageDatas = jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return fmessageDatas;
    }

}
