/*
 * Checks how the quest, dungeon, skill and arena utilities turn server JSON into story dialogs, a
 * quest task, battle results, skill operations and a remaining time. Enum fields arrive as names
 * such as "System", "Diamond" or "ATK" and are read into the matching constants. Nested objects
 * that are missing come back as null, and missing arrays come back as empty lists. The task test
 * also counts the server's logged requests to show when QuestTaskUtils.getTask answers from the
 * task it keeps and when it asks the server again.
 */
package com.symenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.symenix.entity.battle.BattleResult;
import com.symenix.entity.battle.SkillApplyParty;
import com.symenix.entity.battle.SkillOperation;
import com.symenix.entity.battle.SkillType;
import com.symenix.entity.quest.QuestTask;
import com.symenix.entity.quest.QuestTask.UserTaskStatus;
import com.symenix.entity.quest.QuestTile;
import com.symenix.entity.quest.StoryDialog;
import com.symenix.entity.quest.StoryDialogItem.StoryDialogItemType;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stories, tasks, battles and the arena's continuous win.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestAndBattleTest extends ServerTestBase {

	@Test
	public void aStartedStoryHandsOutItsDialogsAndNoneWithoutServer() throws Exception {
		answer("/quest/start-story", "[{\"id\":1,\"content\":\"远方传来了号角声。\",\"speakerType\":\"System\"},"
				+ "{\"id\":2,\"content\":\"拦住他！\",\"speakerType\":\"You\",\"speaker\":{\"id\":1,\"cardTemplate\":{\"id\":101},\"name\":\"圣骑士\"},"
				+ "\"npc\":{\"id\":30,\"name\":\"强盗\"},\"items\":[{\"type\":\"Diamond\",\"amount\":10}]}]");
		// startStory(4) sends 4 as the id query value, and the answer is a bare array of dialogs.
		List<StoryDialog> dialogs = QuestUtils.startStory(4);
		assertTrue(lastRequest(), lastRequest().startsWith("GET /quest/start-story?id=4 "));
		assertEquals(2, dialogs.size());
		assertEquals(StoryDialog.SpeakerType.System, dialogs.get(0).getSpeakerType());
		// The first dialog has no speaker key, so getSpeaker is null.
		assertNull(dialogs.get(0).getSpeaker());
		StoryDialog fight = dialogs.get(1);
		// The speaker is read as a card, so its template id, 101, comes from the nested
		// cardTemplate.
		assertEquals(101, fight.getSpeaker().getTemplateId());
		assertEquals("强盗", fight.getNpc().getName());
		assertEquals(StoryDialogItemType.Diamond, fight.getItems().get(0).getType());
		assertEquals(10, fight.getItems().get(0).getAmount());

		serverGone();
		// Without a server, startStory gives an empty list rather than null.
		assertTrue(QuestUtils.startStory(4).isEmpty());
	}

	@Test
	public void theTaskIsKeptWhileItRunsAndFetchedAgainOnceFinished() throws Exception {
		// Unlike startStory's bare array, this answer wraps the task in status and data, and the
		// second scene has no dialogs key.
		answer("/quest-task/get", "{\"status\":0,\"data\":{\"id\":1,\"status\":\"Started\",\"story\":{\"id\":1,"
				+ "\"storyScenes\":[{\"id\":1,\"dialogs\":[{\"content\":\"商队在森林里失踪了。\",\"speakerType\":\"System\"}]},{\"id\":2}]}}}");
		QuestTask task = QuestTaskUtils.getTask();
		// Request count after the first fetch; the later getTask calls are measured against it.
		int requests = server.getRequests().size();
		assertEquals("商队在森林里失踪了。", task.getStory().getStoryScenes().get(0).getDialogs().get(0).getContent());

		// The task screen takes the played scene off the kept story.
		task.getStory().getStoryScenes().remove(0);
		// While the kept task's status is Started, getTask returns that same object without a
		// request, so the scene removed above stays removed.
		assertSame(task, QuestTaskUtils.getTask());
		assertEquals(1, task.getStory().getStoryScenes().size());
		assertEquals(requests, server.getRequests().size());

		task.setStatus(UserTaskStatus.Finished);
		// Once the kept task is Finished, getTask asks again: the fresh story has both scenes
		// back, and the server logs exactly one more request.
		assertEquals(2, QuestTaskUtils.getTask().getStory().getStoryScenes().size());
		assertEquals(requests + 1, server.getRequests().size());
	}

	@Test
	public void aDungeonFightReadsItsOutcomeAndReward() throws Exception {
		answer("/dungeon/attack", "{\"status\":0,\"winner\":true,\"coin\":30,\"summonCharm\":2,\"reward\":\"Card\",\"rewardAmount\":1,"
				+ "\"card\":{\"id\":40,\"cardTemplate\":{\"id\":105},\"name\":\"矮人战士\"},\"canSkip\":true}");
		BattleResult result = DungeonUtils.attack(30, null);
		assertTrue(result.isWinner());
		assertEquals(30, result.getCoin());
		assertEquals(2, result.getSummonCharm());
		// The reward name "Card" is read into QuestTile.TileItem, the same enum that
		// AlchemyWorkshopUtils.exchange takes.
		assertEquals(QuestTile.TileItem.Card, result.getReward());
		assertEquals(105, result.getCard().getTemplateId());
		assertTrue(result.isCanSkip());
	}

	@Test
	public void skillOperationsAreReadByName() throws Exception {
		// The operations array of a skill object is read entry by entry, with skillType and
		// skillApplyParty matched by name.
		List<SkillOperation> operations = SkillUtils.opsFromJson(new JSONObject(
				"{\"id\":1,\"operations\":[{\"sign\":1,\"point\":25,\"skillType\":\"ATK\",\"skillApplyParty\":\"SelfElf\"}]}"));
		assertEquals(1, operations.size());
		assertEquals(25, operations.get(0).getPoint());
		assertEquals(SkillType.ATK, operations.get(0).getSkillType());
		assertEquals(SkillApplyParty.SelfElf, operations.get(0).getSkillApplyParty());
		// A skill object with no operations key gives an empty list, not null or an exception.
		assertTrue(SkillUtils.opsFromJson(new JSONObject("{\"id\":2}")).isEmpty());
	}

	@Test
	public void aBoughtContinuousWinLastsTheServersTimeOrFails() throws Exception {
		answer("/arena/buy-continuous-win", "{\"status\":0,\"remainTime\":3600}");
		// With status 0 the call returns remainTime, 3600; with status 1 it returns -1.
		assertEquals(3600, ArenaUtils.buyContinuousWin(null));
		answer("/arena/buy-continuous-win", "{\"status\":1}");
		assertEquals(-1, ArenaUtils.buyContinuousWin(null));
	}
}
