/*
 * Gives each test a fresh GameServer on its own JUnit temporary folder and points HttpUtils at it
 * through a system property, so client calls in the test reach that server. A test writes the JSON
 * for a path with answer, calls a client method, and then checks the result or the raw request
 * line through lastRequest. serverGone repoints the property so that a call's failure result can
 * be checked. The property is cleared after each test, and the session gets empty properties and
 * storeroom before each one.
 */
package com.symenix.util;

import com.symenix.entity.GameUserSession;
import com.symenix.entity.UserProperties;
import com.symenix.entity.UserStoreroom;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import server.GameServer;

/**
 * Runs the game-server stand-in on the test's own data folder and points the client at it; the
 * session starts with empty properties and storeroom.
 */
public abstract class ServerTestBase {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	protected GameServer server;
	protected final GameUserSession session = GameUserSession.getInstance();

	@Before
	public void startServer() throws IOException {
		server = GameServer.start(data.getRoot(), 0);
		System.setProperty(HttpUtils.SERVER_URL_PROPERTY, server.getUrl());
		// New empty objects, so values written by an earlier test's refresh can't reach this
		// test's assertions; the guild is not reset here.
		session.setUserProps(new UserProperties());
		session.setStoreroom(new UserStoreroom());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(HttpUtils.SERVER_URL_PROPERTY);
	}

	/** The server's answer for a path, e.g. answer("/bag/list", "[]"). */
	protected void answer(String path, String json) throws IOException {
		// For example, "/bag/list" becomes bag/list.json under the root, and mkdirs creates bag.
		// Writing the same path again replaces the earlier answer.
		File file = new File(data.getRoot(), path + ".json");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** The last request the server got: method, path, query, session and body. */
	protected String lastRequest() {
		List<String> requests = server.getRequests();
		// If the server has logged no request yet, the index is -1 and get throws
		// IndexOutOfBoundsException.
		return requests.get(requests.size() - 1);
	}

	/** Points the client at a port where nothing answers. */
	protected void serverGone() {
		// Nothing normally listens on port 1 of the loopback address, so the connection fails. The
		// server itself keeps running until stopServer.
		System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
	}
}
