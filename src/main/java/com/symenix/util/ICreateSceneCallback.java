/*
 * Callback that produces a T and may throw LomServerCommunicateException while doing so.
 */
package com.symenix.util;

import com.symenix.engine.exception.LomServerCommunicateException;

public interface ICreateSceneCallback <T>{
	
	public T onCallback() throws LomServerCommunicateException;
}
