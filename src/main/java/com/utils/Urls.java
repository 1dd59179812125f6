/*
 * Holds the server base and two identical list URLs, built once from main at class load.
 */
package com.utils;

/** Addresses of the content server. */
public class Urls {
	public static String main = "http://pets.cms.example";
	public static String draw_list = main + "/api_v2.php?action=list&sa=";
	public static String list_url = main + "/api_v2.php?action=list&sa=";
}
