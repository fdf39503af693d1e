package com.rentedex.cmp.speech.baiduunit.model;

/**
 * An answer of the Baidu UNIT dialogue service.
 */
public class CommunicateResponse {
}
