package com.ellavel.entity;

/** A section of the app (row of part_list): its tab, its name and its list key (sa). */
public class part {
	public String part_type;
	public String part_name;
	public String part_sa;

}
