package com.ellavel.entity;

import java.io.Serializable;

/**
 * One row of an article list (home, sections, favourites, read marks). The public field names are the
 * column names of the Listitem tables.
 */
public class Listitem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String nid;
	public String cid;
	public String title;
	public String des;
	public String icon;
	public String u_date;
	public String other;
	public String author;
	public String list_type;
	public String n_mark;
	public String ishead;
	public int sugfrom;

	/** Fills n_mark, the key that marks an item read or favourite: nid_cid. */
	public void getMark() {
		n_mark = nid + "_" + cid;
	}
}
