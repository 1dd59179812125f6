package com.ellavel.entity;

import java.io.Serializable;

/** One picture (of a picture list or a picture group). Field names are the columns of the PicItem tables. */
public class PicItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String nid;
	public String cid;
	public String title;
	public String des;
	public String icon;
	public String other;
	public String n_mark;
	public String update_date;

	/** Fills n_mark: nid_cid. */
	public void getMark() {
		n_mark = nid + "_" + cid;
	}
}
