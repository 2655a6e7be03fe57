/*
 * Checked exception that tags a server communication failure with a kind, either a network error
 * or an expired session, so a catcher can branch on getType(); the second constructor also keeps
 * the underlying failure as the cause.
 */
package com.symenix.engine.exception;

public class LomServerCommunicateException extends Exception {
	private static final long serialVersionUID = 1L;
	private final LomServerCommunicateExceptionType type;
	
	public static enum LomServerCommunicateExceptionType {
		NetworkError, SessionExpired
	}
	public LomServerCommunicateException(LomServerCommunicateExceptionType type) {
    	this.type = type;
    }
    public LomServerCommunicateException(Throwable throwable, LomServerCommunicateExceptionType type) {
        super(throwable);
        this.type = type;
    }
	public LomServerCommunicateExceptionType getType() {
		return type;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
