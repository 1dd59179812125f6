package com.ellavel.weibo;

/** A bound share account (row of table weibo). userid is null or "null" while the service is unbound. */
public class WeiboUserInfor {
	public String sname;
	public String userid;
	public String username;
	public String img;

}
