/*
 * Holds one pair of strings behind two getters, with no setters.
 */
package com.symenix.entity;

/**
 * One per-user variable from /config/user-vars: key k, value v.
 */
public class UserVar {

	private String k;
	private String v;

	public String getK() {
		return k;
	}

	public String getV() {
		return v;
	}
}
