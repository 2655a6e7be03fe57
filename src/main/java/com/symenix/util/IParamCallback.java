/*
 * Callback that takes one T; ImageUtils passes downloaded local file names through it.
 */
package com.symenix.util;

public interface IParamCallback <T>{
	
	public void onCallback(T param);
}
