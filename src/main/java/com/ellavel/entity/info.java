package com.ellavel.entity;

/** A server answer: code ("1" = success) and message. */
public class info {
	public String code;
	public String msg;

}
