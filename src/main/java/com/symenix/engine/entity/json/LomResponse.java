/*
 * Generic holder for a game-server reply. Callers read the status, then the data typed by T, which
 * may be null when the call returns nothing.
 */
package com.symenix.engine.entity.json;

/**
 * A game-server answer: the status code the server sent and, where the call has one, its data.
 */
public class LomResponse<T> {

	private int status;

	private T data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

}
