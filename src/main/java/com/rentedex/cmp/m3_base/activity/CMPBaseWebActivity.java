package com.rentedex.cmp.m3_base.activity;

/** Base of the activities that host web pages. */
public abstract class CMPBaseWebActivity extends CMPBaseActivity {
}
