package com.ellavel.entity;

import java.util.List;

/** What a loader hands back: the rows and, where there is one, a header object. */
public class Data {
	@SuppressWarnings("rawtypes")
	public List list;
	public Object obj;

}
