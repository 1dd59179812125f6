package com.utils;

/** Fixed values of this product. */
public class FinalVariable {
	/** Product id sent with every registration and request. */
	public static String pid = "12";
}
