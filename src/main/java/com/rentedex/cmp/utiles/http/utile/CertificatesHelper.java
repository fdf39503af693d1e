/*
 * Only forwards to OkHttpRequestUtil.refreshIgnore, which decides what is rebuilt; it takes no
 * server argument.
 */
package com.rentedex.cmp.utiles.http.utile;

import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;

/** The trusted certificates follow the current server: after a server change the HTTP client starts anew. */
public class CertificatesHelper {
    public static void reFreshCertificates() {
        OkHttpRequestUtil.refreshIgnore();
    }
}
