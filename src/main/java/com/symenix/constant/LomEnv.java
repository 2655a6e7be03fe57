/*
 * Defines the deployment environments, each bundling a game server base URL, a report endpoint URL
 * and a chat host.
 */
package com.symenix.constant;

public enum LomEnv {

	Local("http://192.168.1.106:8080/Fight2Server", "http://203.0.113.10:5984/acra-lom/_design/acra-storage/_update/report", "192.168.1.106"),
	Dev("http://203.0.113.10:8888", "http://203.0.113.10:5984/acra-lom/_design/acra-storage/_update/report", "203.0.113.10"),
	Prod("http://203.0.113.20:8888", "http://203.0.113.30:5984/acra-lom/_design/acra-storage/_update/report", "203.0.113.40");
	
	private final String serverUrl;
	private final String reportUrl;
	private final String chatUrl;
	
	/**
	 * Arguments are positional: server URL, then report URL, then chat host, matching the constant
	 * declarations above.
	 */
	LomEnv(String serverUrl, String reportUrl, String chatUrl) {
		this.serverUrl = serverUrl;
		this.reportUrl = reportUrl;
		this.chatUrl = chatUrl;
	}
	
	public String getServerUrl() {
		return serverUrl;
	}
	
	public String getReportUrl() {
		return reportUrl;
	}
	
	public String getChatUrl() {
		return chatUrl;
	}
	
}
