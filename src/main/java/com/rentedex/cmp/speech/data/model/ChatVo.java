package com.rentedex.cmp.speech.data.model;

/**
 * One chat message of the assistant.
 */
public class ChatVo {
}
