package com.rentedex.cmp.speech.data.model;

/**
 * Whether a script is to be downloaded, and the md5 of the version wanted.
 */
public class ScriptMd5 {
    private Boolean download;
    private String md5;

    public Boolean getDownload() {
        return download;
    }

    public String getMd5() {
        return md5;
    }
}
