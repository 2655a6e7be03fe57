/*
 * Stand-in for the sign-in and billing SDK's result callback (plain stand-in); written from this
 * project's use.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * Receives the SDK's result as JSON text.
 */
public interface IDispatcherCallback {

	void onFinished(String data);
}
