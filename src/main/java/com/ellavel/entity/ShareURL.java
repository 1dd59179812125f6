package com.ellavel.entity;

/** Row of readitem read back for sharing: the item id and the picture to share with it. */
public class ShareURL {
	public String nid;
	public String share_image;

}
