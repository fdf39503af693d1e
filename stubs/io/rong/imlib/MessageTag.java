// Stand-in for the IM SDK (RongCloud IMLib): the tag that names a message type on the wire.
package io.rong.imlib;

import io.rong.message.DefaultMessageHandler;
import io.rong.message.MessageHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * flag: 0 neither stored nor counted, 1 stored, 3 stored and counted as unread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;

    String value();

    int flag() default NONE;

    Class<? extends MessageHandler> messageHandler() default DefaultMessageHandler.class;
}
