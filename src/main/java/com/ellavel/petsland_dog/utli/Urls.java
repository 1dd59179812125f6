/*
 * Holds endpoint strings for remote services, each choosing its operation through an action query
 * parameter. Values ending in "=" are prefixes that callers complete by appending a value.
 * DownLoad does this with welcome_img and the stored update time, so a time of "0" ends the
 * request with lastupdate=0. These are compile-time constants, so any class that uses them needs
 * recompiling after a change.
 */
package com.ellavel.petsland_dog.utli;

public class Urls {

	public static final String welcome_img = "http://news.service.example/api_v2.php?action=welcome&lastupdate=";

	public static final String weather_url = "http://api.service.example/pt_weather.php?action=get.weather.info";

	public static final String city_url = "http://api.service.example/pt_weather.php?action=get.regeo&region=";

	/**
	 * Each numbered variant here calls the same action on a different host, and an id is added to
	 * the end.
	 */
	public static final String article_count_url_1 = "http://news.service.example/api_v2.php?action=commentcount&id=";
	public static final String article_count_url_2 = "http://shop.service.example/api_v2.php?action=commentcount&id=";
	public static final String article_url_1 = "http://news.service.example/api_v2.php?action=article&id=";
	public static final String article_url_2 = "http://shop.service.example/api_v2.php?action=article&id=";
	public static final String article_url_3 = "http://news.service.example/api_v2.php?action=zhuanlan&id=";
	public static final String shop_comment_url = "http://shop.service.example/api_v2.php?action=shoppl";
	public static final String shop_count_url = "http://shop.service.example/api_v2.php?action=shopplcount&id=";
	public static final String article_count_url_3 = "http://news.service.example/api_v2.php?action=plcount";
	public static final String photo_url = "http://news.service.example/api/zipai.php";
	public static final String mall_url = "http://shop.service.example";
	public static final String tj_url = "http://shop.service.example/api_v2.php?action=shoplog";
	public static final String apply_url = "http://news.service.example/api_v2.php?action=baoming";
}
