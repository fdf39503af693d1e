/*
 * Public mutable fields with no accessors; code sets and reads them directly.
 */
package com.rentedex.cmp.m3_base.entity;

/**
 * 服务器保存的VPN信息
 */
public class VPNInfoData {
    public String urlVPN;
    public String userNameVPN;
    public String pwVPN;
    public String spaCode;
}
