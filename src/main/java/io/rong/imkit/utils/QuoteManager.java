/*
 * Holds the one message the user is replying to and turns it into a small JSON summary for the
 * reply. setmMessage picks the summary fields by content type and stores the result in mExtra.
 * addQuote does the same and then notifies the registered QuoteRefresh listener. create and
 * destory bracket the life of the listener list, and getReplayType decides from the message and
 * the server version whether a reply is offered at all.
 */
package io.rong.imkit.utils;

import com.google.gson.Gson;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

import io.rong.imkit.R;
import io.rong.imkit.message.BusinessCardMessage;
import io.rong.imkit.message.MergeTransmitMessage;
import io.rong.imkit.message.OACardMessage;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.message.VideoMessage;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteManager {
    /**
     * Running create here makes the listener list start empty rather than null.
     */
    private QuoteManager(){
        create();
    }

    /**
     * JSON summary of the quoted message, or null when nothing is quoted.
     */
    private String mExtra;
    private Message mMessage;
    private List<QuoteRefresh> quoteRefreshCalls;
    /**
     * The instance is built the first time getInstance touches SingletonHolder, and class
     * initialization makes that happen only once.
     */
    private static class SingletonHolder{
        static QuoteManager mInstance=new QuoteManager();
    }


    public static QuoteManager getInstance(){
        return SingletonHolder.mInstance;
    }

    public Message getmMessage() {
        return mMessage;

    }

    public String getmExtra() {
        return mExtra;
    }

    public void setmExtra(String mExtra) {
        this.mExtra = mExtra;
    }

    //根据传入message类型，将其解析为规定的传参类型
    public void  setmMessage(Message message){
        // Each supported type yields the same keys: messageUId, messageId as a string, a content
        // summary, a messageType tag, and name when sender info is attached. Example: a
        // TextMessage "hi" with id 42 gives content "hi", messageId "42" and messageType
        // "TextMessage". Unsupported types still replace mMessage but leave mExtra holding the
        // earlier summary.
        if(message==null){
            return;
        }
        mMessage=message;
        MessageContent content= message.getContent();
        // A QuoteMessage is summarized with its own text, just like plain text.
        if (content instanceof TextMessage||content instanceof QuoteMessage){
            Map<String,Object>map=new HashMap<>();
            map.put("messageUId",message.getUId());
            map.put("messageId",String.valueOf(message.getMessageId()));
            if(content instanceof QuoteMessage){
                QuoteMessage quoteMessage=(QuoteMessage)content;
                map.put("content",quoteMessage.getContent());
                map.put("messageType","QuoteMessage");
                if(content.getUserInfo()!=null){
                    map.put("name",quoteMessage.getUserInfo().getName());
                }
            }else {
                TextMessage textMessage=(TextMessage)content;
                map.put("content",textMessage.getContent());
                map.put("messageType","TextMessage");
                if(content.getUserInfo()!=null){
                    map.put("name",textMessage.getUserInfo().getName());
                }
            }

            setmExtra(new Gson().toJson(map));
        }else if(content instanceof ImageMessage){
            Map<String,Object>map=new HashMap<>();
            map.put("messageUId",message.getUId());
            map.put("messageId",String.valueOf(message.getMessageId()));
            // Media types carry a localized label as content, not the media itself; GIF reuses the
            // image label.
            map.put("content", BaseApplication.getInstance().getBaseContext().getString(R.string.rc_plugin_image));
            map.put("messageType","RC:ImgMsg");
            if(content.getUserInfo()!=null){
                map.put("name",content.getUserInfo().getName());
            }
            setmExtra(new Gson().toJson(map));
        }else if(content instanceof VideoMessage){
            Map<String,Object>map=new HashMap<>();
            map.put("messageUId",message.getUId());
            map.put("messageId",String.valueOf(message.getMessageId()));
            map.put("content",BaseApplication.getInstance().getBaseContext().getString(R.string.rc_fr_file_category_title_video));
            map.put("messageType","OA:VideoMsg");
            if(content.getUserInfo()!=null){
                map.put("name",content.getUserInfo().getName());
            }
            setmExtra(new Gson().toJson(map));
        }else if(content instanceof FileMessage){
            Map<String,Object>map=new HashMap<>();
            map.put("messageUId",message.getUId());
            map.put("messageId",String.valueOf(message.getMessageId()));
            map.put("content",BaseApplication.getInstance().getBaseContext().getString(R.string.rc_plugins_files));
            map.put("messageType","RC:FileMsg");
            if(content.getUserInfo()!=null){
                map.put("name",content.getUserInfo().getName());
            }
            setmExtra(new Gson().toJson(map));
        }

        else if(content instanceof GIFMessage){
            Map<String,Object>map=new HashMap<>();
            map.put("messageUId",message.getUId());
            map.put("messageId",String.valueOf(message.getMessageId()));
            map.put("content",BaseApplication.getInstance().getBaseContext().getString(R.string.rc_plugin_image));
            map.put("messageType","RC:GIFMsg");
            if(content.getUserInfo()!=null){
                map.put("name",content.getUserInfo().getName());
            }
            setmExtra(new Gson().toJson(map));
        }else if(content instanceof OACardMessage){
            Map<String,Object>map=new HashMap<>();
            map.put("messageUId",message.getUId());
            map.put("messageId",String.valueOf(message.getMessageId()));
            // Cards and merged forwards are summarized by their own text: the card content, the
            // contact name or the title.
            map.put("content",((OACardMessage)content).getMessageContent());
            map.put("messageType","OA:OACardMsg");
            if(content.getUserInfo()!=null){
                map.put("name",content.getUserInfo().getName());
            }
            setmExtra(new Gson().toJson(map));
        }else if(content instanceof BusinessCardMessage){
            Map<String,Object>map=new HashMap<>();
            map.put("messageUId",message.getUId());
            map.put("messageId",String.valueOf(message.getMessageId()));
            map.put("content",((BusinessCardMessage)content).getName());
            map.put("messageType","OA:BusinessCard");
            if(content.getUserInfo()!=null){
                map.put("name",content.getUserInfo().getName());
            }
            setmExtra(new Gson().toJson(map));
        }else if(content instanceof MergeTransmitMessage){
            Map<String,Object>map=new HashMap<>();
            map.put("messageUId",message.getUId());
            map.put("messageId",String.valueOf(message.getMessageId()));
            map.put("content",((MergeTransmitMessage)content).getTitle());
            map.put("messageType","OA:MergeTransmitMsg");
            if(content.getUserInfo()!=null){
                map.put("name",content.getUserInfo().getName());
            }
            setmExtra(new Gson().toJson(map));
        }
    }

    /**
     * A null list after destory counts as empty, so the quote is still stored but no listener
     * hears of it.
     */
    public void addQuote(Message mMessage,boolean showSoftInput){
        setmMessage(mMessage);
       for(QuoteManager.QuoteRefresh quoteRefreshCall:quoteRefreshCalls==null?new ArrayList<QuoteRefresh>():quoteRefreshCalls){
           quoteRefreshCall.addNewQuote(mMessage,showSoftInput);
       }
    }

    public void sendQuoteMessage(String content){

    }
    /**
     * Only the summary is cleared; getmMessage still returns the last quoted message.
     */
    public void clearQuote(){
        mExtra=null;
    }

    public void create(){
        this.quoteRefreshCalls=new ArrayList<>();
        mExtra=null;
    }
    /**
     * After this, registerCall is ignored and addQuote notifies nobody until create runs again.
     */
    public void destory(){
        mExtra=null;
        this.quoteRefreshCalls=null;
    }
    /**
     * Clearing first keeps only the newest listener, so a second screen registering replaces the
     * first.
     */
    public void registerCall(QuoteRefresh quoteRefreshCall){
        if(this.quoteRefreshCalls!=null){
            this.quoteRefreshCalls.clear();
            this.quoteRefreshCalls.add(quoteRefreshCall);
        }
    }
    /**
     * A listener that was already replaced is not in the list, so unregistering it leaves the
     * current one in place.
     */
    public void unRegister(QuoteRefresh quoteRefreshCall){
        if(this.quoteRefreshCalls!=null&&this.quoteRefreshCalls.contains(quoteRefreshCall)){
            if(quoteRefreshCall!=null){
                this.quoteRefreshCalls.remove(quoteRefreshCall);
            }
        }
    }

    // 0: none, 1: text/quote on older servers, 2: wider content types on newer servers
    public int getReplayType(UIMessage uiMessage){
        // Example of the checks below: on a server above V_8_1_SP1 but below V_9_0_730, text gives
        // 1 and an image 0. At V_9_0_730 or above, text gives 2, while a QuoteMessage or a file
        // without a media URL gives 0.
        if(uiMessage.getMessage().getSentStatus()==Message.SentStatus.FAILED){
            return 0;
        }
        MessageContent messageContent=uiMessage.getContent();
        // The lower bound is exclusive: a server exactly at V_8_1_SP1 gets 0.
        if (ServerInfoManager.getServerInfo().getServerVersion().compareTo(ServerInfoManager.VERSION.V_8_1_SP1)>0
                &&ServerInfoManager.getServerInfo().getServerVersion().compareTo(ServerInfoManager.VERSION.V_9_0_730)<0
                &&(uiMessage.getContent() instanceof QuoteMessage||uiMessage.getContent() instanceof TextMessage)){
                 return 1;
        }
        if(ServerInfoManager.getServerInfo().getServerVersion().compareTo(ServerInfoManager.VERSION.V_9_0_730)>=0&&
                (   (messageContent instanceof ImageMessage)||
                        ((messageContent instanceof FileMessage)&&((FileMessage)uiMessage.getContent()).getMediaUrl()!=null)||
                        ((messageContent instanceof GIFMessage)&&(((GIFMessage)uiMessage.getContent()).getMediaUrl()!=null))||
                        (messageContent instanceof OACardMessage)||
                        (messageContent instanceof MergeTransmitMessage)

                        ||(messageContent instanceof TextMessage))&&uiMessage.getMessage().getSentStatus()!= Message.SentStatus.FAILED

        ){
                return 2;
        }
        return 0;
    }


    /**
     * addQuote calls addNewQuote with the message and keyboard flag it was given.
     */
    public interface QuoteRefresh{
        void addNewQuote(Message message,boolean showSoftInput);
        void deleteQuote();
    }
}
