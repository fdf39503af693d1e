/*
 * Decides whether selected chat messages may be forwarded, singly or combined, by testing each
 * message's content type; the list forms require every message to pass.
 */
package com.rentedex.rongyun.utile;

import io.rong.imkit.message.BusinessCardMessage;
import io.rong.imkit.message.OACardMessage;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

/**融云权限判断*/
public class UcPermissionUtil {
    /**是否具有单条转发的权限*/
    public static boolean hasSingleForwardPermission(Message message){
        if(message == null){
            return false;
        }
        MessageContent mcontent = message.getContent();
        // Single forwarding is refused only for OA card, business card and voice contents; every
        // other type, including unknown ones, is allowed.
        if(mcontent instanceof OACardMessage){//不具有转发权限
            return false;
        }else if(mcontent instanceof BusinessCardMessage){//不具有转发权限
            return false;
        }else if(mcontent instanceof VoiceMessage){//不具有转发权限
            return false;
        }else{
            return true;
        }

    }

    /**是否具备多条消息转发的权限*/
    public static boolean hasConbimeForwardPermission(Message message){
        if(message == null){
            return  false;
        }
        MessageContent mcontent = message.getContent();
        // Combined forwarding is allowed only for text, file and image contents; being instanceof
        // tests, these also admit subclasses of those types.
        if(mcontent instanceof TextMessage){
            return true;
        }else if(mcontent instanceof FileMessage){
            return true;
        }else if(mcontent instanceof ImageMessage){
            return true;
        }else{
            return false;
        }
    }

    /**是否具有多条转发的的权限*/
    public static boolean hasConbimeForwardPermission(List<Message> selectMessages){
        // Stops at the first message that fails; an empty list passes, and a null list throws
        // NullPointerException from the loop.
        for(Message item : selectMessages){
            if(!hasConbimeForwardPermission(item)){
              return false;
            }
        }
        return true;
    }

    /**是否每条消息都具有单条转发的权限*/
    public static boolean hasSingleForwardPermission(List<Message> selectMessages){
        // Same all-must-pass rule, using the single-forward check; a null element fails it.
        for(Message item : selectMessages){
            if(!hasSingleForwardPermission(item)){
              return false;
            }
        }
        return true;
    }
}
