package com.ellavel.entity;

/** A list row of the comment lists; a Listitem so it can stand as a list's header row. */
public class Items extends Listitem {
	private static final long serialVersionUID = 1L;

}
