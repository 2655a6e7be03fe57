/*
 * Logging stubs: init does nothing, and e rethrows any error unchecked.
 */
package com.symenix.util;

import android.content.Context;

/**
 * 日志工具类
 * 
 *
 */
public class LogUtils {
	
	public static void init(Context appContext){
		
	}
	
	public static void e(Throwable e){
		throw new RuntimeException(e);
	}
}
