/*
 * Task callback pair used by JobUtils.asyncTask: workToDo does the job, and onComplete finishes
 * it.
 */
package com.symenix.util;

public interface IAsyncCallback {
	
	void workToDo();
	
	void onComplete();
}
