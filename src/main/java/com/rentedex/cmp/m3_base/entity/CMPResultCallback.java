/*
 * Callback pair for an asynchronous job: success carries a result of type T, failure a
 * CMPErrorCode.
 */
package com.rentedex.cmp.m3_base.entity;

import com.rentedex.cmp.cmpex.CMPErrorCode;

/** Result of an asynchronous job. */
public interface CMPResultCallback<T> {
    void onSuccess(T result);

    void onError(CMPErrorCode error);
}
