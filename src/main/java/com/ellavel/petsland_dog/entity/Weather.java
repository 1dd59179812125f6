/*
 * Serializable holder for one day's weather in a city, where future picks the day from 0 for today
 * to 3; the int constructor fills every text field with "-" so a screen can show dashes before
 * real data arrives.
 */
package com.ellavel.petsland_dog.entity;

import java.io.Serializable;

/**
 * 天气实体类
 * 
 */
public class Weather implements Serializable{
	/**
	 * A fixed version id keeps Java serialization of this class stable across builds.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 城市
	 */
	public String city;

	/**
	 * 当前温度
	 */
	public String curTemp;
	/**
	 * 最高温度
	 */
	public String maxTemp;
	/**
	 * 最低温度
	 */
	public String minTemp;
	/**
	 * 天气状态code
	 */
	public int weatherCode;
	/**
	 * 天气状态
	 */
	public String weather;

	/**
	 * 风向
	 */
	public String windDirection;
	/**
	 * 湿度
	 */
	public String humidity;
	/**
	 * 风速
	 */
	public String windLevel;
	/**
	 * 日期
	 */
	public String date;
	/**
	 * 那天 0：今天，1：明天，2：后天 3：大后天
	 */
	public int future;

	public Weather() {
	}

	/**
	 * Placeholder entry for day f: text fields "-", code 0 and date null, so only future carries
	 * real data.
	 */
	public Weather(int f) {
		future = f;
		curTemp = "-"; // 当前温度
		maxTemp = "-";
		minTemp = "-"; 
		weatherCode = 0;
		weather = "-";
		humidity = "-"; 
		windLevel = "-";
		windDirection = "-";
		date = null;
		city = "-";
	}
}
