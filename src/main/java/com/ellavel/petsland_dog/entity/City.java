/*
 * City record linking a city id and name to the province id pid.
 */
package com.ellavel.petsland_dog.entity;

/**
 * 城市
 * 
 */
public class City {
	public String cid;
	public String pid;
	public String cname;
}
