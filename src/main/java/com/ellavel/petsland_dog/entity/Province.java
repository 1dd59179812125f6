package com.ellavel.petsland_dog.entity;

/**
 * 省市区
 * 
 */
public class Province {
	/**
	 * The id is a string, so compare it with equals, not ==.
	 */
	public String pid; //id
	public String pname; //省名称
}
