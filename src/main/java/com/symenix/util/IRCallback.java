/*
 * Callback that returns a T, with no arguments and no checked exceptions.
 */
package com.symenix.util;

public interface IRCallback <T>{
	
	public T onCallback();
}
