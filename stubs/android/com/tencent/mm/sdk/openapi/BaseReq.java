package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's request base: a request carries a transaction id. */
public abstract class BaseReq {
	public String transaction;
}
