/*
 * Checks calls whose answer carries user properties, storeroom or guild, and how each writes them
 * into the shared GameUserSession. These values are taken only when the answer's status is 0, and
 * a failed status leaves the session as it was. The refresh calls must fill the session's existing
 * objects in place rather than replace them, so screens holding earlier references see the new
 * values; assertSame checks that identity. Renaming returns the server's status as it is, and -1
 * when no server answers.
 */
package com.symenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.symenix.engine.entity.json.LomResponse;
import com.symenix.entity.UserProperties;
import com.symenix.entity.UserStoreroom;
import com.symenix.entity.building.UserGarrisonAlchemyInfo;
import com.symenix.entity.quest.QuestTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls whose answer changes the session the screens read afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRefreshTest extends ServerTestBase {

	@Test
	public void refreshesFillTheObjectsTheScreensAlreadyHold() throws Exception {
		// Screens such as RechargeScene keep the session's objects from before the refresh.
		UserProperties heldProps = session.getUserProps();
		// Both references are taken before the refresh; afterwards these same objects must hold
		// the new values.
		UserStoreroom heldStoreroom = session.getStoreroom();
		answer("/user/properties", "{\"diamond\":90,\"coin\":700,\"rechargeDiscount\":true}");
		answer("/user/storeroom", "{\"gearMaterial\":12}");

		// The call returns the session's own object, now holding diamond 90, coin 700 and the
		// discount flag from the answer.
		assertSame(heldProps, QuestUtils.refreshUserProperties(null));
		assertEquals(90, heldProps.getDiamond());
		assertEquals(700, heldProps.getCoin());
		assertTrue(heldProps.isRechargeDiscount());
		assertSame(heldStoreroom, AccountUtils.refreshUserStoreroom(null));
		assertEquals(12, heldStoreroom.getGearMaterial());
	}

	@Test
	public void aStoryOrAnExchangeRefreshesThePropertiesAndStoreroomOnlyWhenDone() throws Exception {
		answer("/quest/finish-story", "{\"status\":0,\"userProps\":{\"coin\":70},\"storeroom\":{\"ticket\":4}}");
		QuestUtils.finishStory();
		// finishStory returns nothing checked here; its answer's userProps and storeroom reach the
		// session, giving coin 70 and ticket 4.
		assertEquals(70, session.getUserProps().getCoin());
		assertEquals(4, session.getStoreroom().getTicket());

		answer("/alchemy-workshop/exchange", "{\"status\":1,\"userProps\":{\"guildContrib\":5}}");
		assertEquals(1, AlchemyWorkshopUtils.exchange(QuestTile.TileItem.DungeonKey).getStatus());
		// Status 1: the exchange reports failure, and the answer's userProps are ignored, so
		// guildContrib stays 0 from the empty properties set in ServerTestBase.
		assertEquals(0, session.getUserProps().getGuildContrib());
		// The tile item is sent by its enum name as the type query value.
		assertTrue(lastRequest(), lastRequest().startsWith("GET /alchemy-workshop/exchange?type=DungeonKey "));

		answer("/alchemy-workshop/exchange", "{\"status\":0,\"userProps\":{\"guildContrib\":5},\"storeroom\":{\"dungeonKey\":2}}");
		assertEquals(0, AlchemyWorkshopUtils.exchange(QuestTile.TileItem.DungeonKey).getStatus());
		// With status 0, both guildContrib, 5, and the storeroom's dungeonKey, 2, are taken from
		// the answer.
		assertEquals(5, session.getUserProps().getGuildContrib());
		assertEquals(2, session.getStoreroom().getDungeonKey());
	}

	@Test
	public void theAlchemyStockComesWithItsLimitStatus() throws Exception {
		answer("/alchemy-workshop/stock", "{\"status\":1,\"data\":{\"ticketAmount\":6,\"dungeonKeyAmount\":2}}");
		LomResponse<UserGarrisonAlchemyInfo> response = AlchemyWorkshopUtils.getUserAlchemyStock();
		// Unlike a failed exchange, status 1 here still comes with data, and the response keeps
		// both.
		assertEquals(1, response.getStatus());
		assertEquals(6, response.getData().getTicketAmount());
		assertEquals(2, response.getData().getDungeonKeyAmount());
	}

	@Test
	public void acceptingAnInvitationMakesTheGuildTheSessionsOnlyWhenJoined() throws Exception {
		// Cleared here because ServerTestBase resets only the properties and the storeroom, not
		// the guild.
		session.setGuild(null);
		answer("/guild/invite-accept", "{\"status\":1}");
		assertEquals(1, GuildUtils.acceptInviteGuild(5, 9).getStatus());
		assertNull(session.getGuild());
		// acceptInviteGuild(5, 9) sends 5 as id and 9 as mailId.
		assertTrue(lastRequest(), lastRequest().startsWith("GET /guild/invite-accept?id=5&mailId=9 "));

		answer("/guild/invite-accept", "{\"status\":0,\"data\":{\"id\":3,\"name\":\"晨星公会\",\"president\":{\"id\":8}}}");
		assertEquals(0, GuildUtils.acceptInviteGuild(5, 9).getStatus());
		// With status 0, data is read as the guild and set on the session, including its
		// president's id, 8.
		assertEquals("晨星公会", session.getGuild().getName());
		assertEquals(8, session.getGuild().getPresident().getId());
	}

	@Test
	public void renamingReportsTheServersStatusAndMinusOneWithoutServer() throws Exception {
		answer("/user/save-name", "{\"status\":2}");
		assertEquals(2, AccountUtils.saveName("风 行者"));
		// The status 2 comes back unchanged. The space in the name is sent as "+" between the two
		// encoded parts, as in form encoding.
		assertTrue(lastRequest(), lastRequest().startsWith("GET /user/save-name?name=%E9%A3%8E+%E8%A1%8C%E8%80%85 "));

		serverGone();
		// With no server answering, saveName gives -1 instead of throwing.
		assertEquals(-1, AccountUtils.saveName("风行者"));
	}
}
