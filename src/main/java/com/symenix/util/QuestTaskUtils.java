/*
 * Keeps the player's current quest task in a static field and reports played story scenes to the
 * server. getTask returns the kept task and fetches a new one only when there is none or the kept
 * one has reached Finished or End. completeScene does not touch the kept task; instead, it
 * refreshes the session from the server's answer.
 */
package com.symenix.util;

import com.google.gson.Gson;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.quest.QuestTask;
import com.symenix.entity.quest.QuestTask.UserTaskStatus;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务: the player's current quest task, played one story scene at a time.
 */
public class QuestTaskUtils {

	/**
	 * The task being played. The task screen works on this one object: it takes each played scene
	 * off the story and marks the task Finished.
	 */
	private static QuestTask task;

	/**
	 * The current task, fetched from the server when none is kept or the kept one is Finished or
	 * End, then kept while it runs. The answer carries the task in "data".
	 */
	public static synchronized QuestTask getTask() throws LomServerCommunicateException {
		// Any status other than Finished or End reuses the kept object without a server call. This
		// is why changes the task screen makes to it persist between calls.
		if (task == null || task.getStatus() == UserTaskStatus.Finished || task.getStatus() == UserTaskStatus.End) {
			try {
				JSONObject responseJson = HttpUtils.getJSONFromUrl("/quest-task/get");
				// The "data" value is read as text and handed to Gson. A missing "data" key throws
				// a JSONException, which is wrapped below.
				task = new Gson().fromJson(responseJson.getString("data"), QuestTask.class);
			} catch (ClientProtocolException e) {
				// Every failure except LomServerCommunicateException becomes unchecked, so callers
				// only handle network and session errors.
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return task;
	}

	/**
	 * Tells the server the first story scene of the task was played. Its dialogs may hand out
	 * items, so the session is refreshed from the answer.
	 */
	public static void completeScene() throws LomServerCommunicateException {
		try {
			JSONObject responseJson = HttpUtils.getJSONFromUrl("/quest-task/complete-scene");
			// The answer is handed whole to AccountUtils.updateSession, which reads the player's
			// new state from it.
			AccountUtils.updateSession(responseJson);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

}
