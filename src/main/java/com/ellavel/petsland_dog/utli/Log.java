/*
 * Wraps android.util.Log under the fixed tag "xl" and prefixes messages with the caller's thread
 * name, file, line and method, found by walking the stack. A fixed level decides which methods
 * print. i, d, w and e(Object) skip logging only when mLevel is above their threshold. v and
 * e(String, Throwable) never check it.
 */
package com.ellavel.petsland_dog.utli;

/***
 * Log增强类**
 */
public class Log {

	public final static String tag = "xl";

	/**
	 * 级别，默认2
	 */
	private final static int mLevel = 2;

	/**
	 * 获取当前线程调用的函数，类名
	 */
	private static String getFunctionName() {
		// Native frames, Thread frames from getStackTrace and Log's own frames are skipped, and
		// the first remaining frame is the caller. A Log.i call in DownLoad.save gives "[ <thread>
		// :DownLoad.java:<line> save ]".
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts == null) {
			return null;
		}
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}
			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}
			if (st.getClassName().equals(Log.class.getName())) {
				continue;
			}
			return "[ " + Thread.currentThread().getName() + " :"
					+ st.getFileName() + ":" + st.getLineNumber() + " "
					+ st.getMethodName() + " ]";
		}
		// Null comes back only when every frame was skipped. Callers then log str.toString() with
		// no prefix.
		return null;
	}

	public static void i(Object str) {
		if (mLevel > 2)
			return;
		String name = getFunctionName();
		if (name != null) {
			android.util.Log.i(tag, name + " - " + str);
		} else {
			android.util.Log.i(tag, str.toString());
		}
	}

	public static void d(Object str) {

		if (mLevel > 3)
			return;
		String name = getFunctionName();
		if (name != null) {
			android.util.Log.d(tag, name + " - " + str);
		} else {
			android.util.Log.d(tag, str.toString());
		}
	}

	public static void v(Object str) {

		String name = getFunctionName();
		if (name != null) {
			android.util.Log.v(tag, name + " - " + str);
		} else {
			android.util.Log.v(tag, str.toString());
		}
	}

	public static void w(Object str) {

		if (mLevel > 4)
			return;
		String name = getFunctionName();
		if (name != null) {
			android.util.Log.w(tag, name + " - " + str);
		} else {
			android.util.Log.w(tag, str.toString());
		}
	}

	public static void e(Object str) {
		if (mLevel > 5)
			return;
		String name = getFunctionName();
		if (name != null) {
			android.util.Log.e(tag, name + " - " + str);
		} else {
			android.util.Log.e(tag, str.toString());
		}
	}

	/**
	 * Exception arguments resolve here instead of to e(Object), so the full stack trace is logged
	 * but no caller prefix is added.
	 */
	public static void e(Exception ex) {
		if (mLevel > 5)
			return;
		android.util.Log.e(tag, "Exception:", ex);
	}

	public static void e(String log, Throwable tr) {
		android.util.Log.e(tag, "{Thread:" + Thread.currentThread().getName()
				+ "}" + log + "\n", tr);
	}
}
