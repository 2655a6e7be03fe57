/*
 * Runs the game's chat against a live chat server and checks what each side sees. Each test starts
 * the game as chattest1 through startGame, while setUp has already signed in a second XMPP client,
 * peer, that joined the same room as 路人. Messages the peer sends must show in the game's small
 * chat room as "sender：body" lines. Messages the game sends are caught by peer's listener in
 * peerMessages and found by awaitPeerMessage. The random tag keeps each run's bodies apart from
 * what the room replays from older runs.
 */
package com.symenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.scene.ChatScene;
import com.symenix.scene.MainScene;
import com.symenix.util.ChatRoomUtils;
import com.symenix.util.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat over the chat server that chat/start.sh runs, with the accounts chattest1 (the player)
 * and chattest2 (a second player, on a plain client in the same room). The JVM trusts the server's
 * certificate and has lom.chat.host pointing at it (the pom's argLine).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * The room's bare address; a member's messages come from ROOM + "/" + nickname, which the
	 * sender assertions compare against.
	 */
	private static final String ROOM = "public@conference.chat.example";

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private GameDriver driver;
	private XMPPTCPConnection peer;
	/**
	 * Filled from Smack's listener thread and read by the test thread in awaitPeerMessage, so it
	 * needs a thread-safe queue.
	 */
	private final LinkedBlockingQueue<Message> peerMessages = new LinkedBlockingQueue<Message>();
	// Each run's messages differ from those the room keeps from earlier runs.
	private final String tag = UUID.randomUUID().toString().substring(0, 6);

	@Before
	public void setUp() throws Exception {
		GameDriver.writeStartData(data.getRoot());
		// The player signs in to the chat as chattest1, with the sign-in token as its password.
		File login = new File(data.getRoot(), "user/login.json");
		String json = new String(Files.readAllBytes(login.toPath()), StandardCharsets.UTF_8);
		// "api-7" occurs only as the apiId in the start data, so this replace changes just that
		// field and leaves the rest of the sign-in answer as it was.
		GameDriver.write(data.getRoot(), "user/login.json", json.replace("api-7", "chattest1"));

		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setUsernameAndPassword("chattest2", "chat-token-2").setServiceName("chat.example")
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required).setHost("127.0.0.1").setPort(5222)
				.build();
		peer = new XMPPTCPConnection(config);
		peer.connect().login();
		// Every message stanza the peer gets, including the room's echo of its own sends and its
		// replayed history, lands in peerMessages; the cast holds because the filter passes only
		// messages.
		peer.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) {
				peerMessages.add((Message) packet);
			}
		}, StanzaTypeFilter.MESSAGE);
		// Joining the room is a presence sent to ROOM/nickname, and that nickname, 路人, is the
		// sender name the game's lines show.
		Presence join = new Presence(Presence.Type.available);
		join.setTo(ROOM + "/路人");
		peer.sendStanza(join);
	}

	@After
	public void tearDown() {
		// The peer is closed first, then the game and its server; the server URL property that
		// GameDriver.start set is cleared so a later test class does not inherit it.
		if (peer != null) {
			peer.disconnect();
		}
		if (driver != null) {
			driver.stop();
		}
		System.clearProperty(HttpUtils.SERVER_URL_PROPERTY);
	}

	@Test
	public void aMessageFromTheRoomShowsInTheSmallChatRoom() throws Exception {
		startGame();
		peerSend("嗨" + tag);

		// Passing driver.screen() as the message puts the whole screen dump into the failure
		// report; the line format is the sender, a full-width colon, then the body.
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("路人：嗨" + tag), 10));
	}

	@Test
	public void theChatSceneSendsTheEnteredTextAndGoesBack() throws Exception {
		startGame();
		// The open button is tapped at its centre, which is converted from its local coordinates
		// into scene coordinates because tap takes scene coordinates.
		LomButtonSprite openButton = driver.getActivity().getGameHub().getSmallChatRoom().getOpenButton();
		float[] xy = openButton.convertLocalCoordinatesToSceneCoordinates(openButton.getWidth() * 0.5f,
				openButton.getHeight() * 0.5f);
		driver.tap(xy[0], xy[1]);
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof ChatScene, 5));
		EditText chatText = driver.getActivity().findViewById(R.id.chat_text);
		assertEquals(View.VISIBLE, chatText.getVisibility());

		chatText.setText("来自聊天室" + tag);
		// IME_ACTION_SEND acts as the keyboard's send key on the entry field, which is how the
		// chat scene is told to send.
		chatText.onEditorAction(EditorInfo.IME_ACTION_SEND);

		Message received = awaitPeerMessage("来自聊天室" + tag);
		// The game's own nickname in the room is 试炼者, the player name from login.json.
		assertEquals(ROOM + "/试炼者", received.getFrom());
		// After sending, the entry field must be empty.
		assertEquals("", chatText.getText().toString());
		// The room sends it back to the player's window too.
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("试炼者：来自聊天室" + tag), 5));
		// While the chat scene is open the small chat room reports isNeeded false; after going
		// back it must report true again (checked below).
		assertFalse(driver.getActivity().getGameHub().getSmallChatRoom().isNeeded());

		// The back key goes straight to the activity's onKeyDown here, whereas the last test uses
		// driver.back, which dispatches it through the window.
		driver.getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 5));
		assertEquals(View.GONE, chatText.getVisibility());
		assertTrue(driver.getActivity().getGameHub().getSmallChatRoom().isNeeded());
		// A message that arrives after the return must still reach the small chat room.
		peerSend("回来" + tag);
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("路人：回来" + tag), 10));
	}

	@Test
	public void aRenameChangesTheSenderNameOthersSee() throws Exception {
		startGame();
		// The rename goes through ChatRoomUtils directly, and the peer must see the new name as
		// the sender of the next message.
		ChatRoomUtils.changeUserName("新名字");
		ChatRoomUtils.send("改名了" + tag);

		assertEquals(ROOM + "/新名字", awaitPeerMessage("改名了" + tag).getFrom());
	}

	@Test
	public void theLastMessageSavedOnLeavingIsHistoryAfterTheNextStart() throws Exception {
		startGame();
		peerSend("旧" + tag);
		assertTrue(driver.advanceUntil(() -> driver.showsText("路人：旧" + tag), 10));
		Message old = findChatMessage("旧" + tag);
		// A message received during this session does not count as history.
		assertFalse(ChatRoomUtils.isHistoryMessage(ChatRoomUtils.transferChatMessage(old)));

		driver.stop();
		// startGame replaces driver, so tearDown stops only the second game; the first was stopped
		// just above.
		startGame();

		// The same Message object that was live before the restart must now count as history,
		// while a message sent after the restart must not.
		assertTrue(ChatRoomUtils.isHistoryMessage(ChatRoomUtils.transferChatMessage(old)));
		peerSend("新" + tag);
		assertTrue(driver.advanceUntil(() -> findChatMessage("新" + tag) != null, 10));
		assertFalse(ChatRoomUtils.isHistoryMessage(ChatRoomUtils.transferChatMessage(findChatMessage("新" + tag))));
	}

	@Test
	public void theRoomsHistoryIsQueuedInOrderAndItsLastTwoShowInTheSmallChatRoom() throws Exception {
		// The six messages are sent before the game joins the room, so the game can only receive
		// them from the room's replay on joining.
		for (int i = 1; i <= 6; i++) {
			peerSend("序" + i + tag);
		}
		// The room replays them when the player joins.
		startGame();

		// The small chat room's Text keeps its lines separated by newlines, and the screen dump
		// turns them into spaces, so the last two lines read "路人：序5<tag> 路人：序6<tag>".
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("路人：序5" + tag + " 路人：序6" + tag), 10));
		List<String> bodies = new ArrayList<String>();
		// Iterating over an array taken from the collection keeps the loop apart from messages
		// that keep arriving while it runs.
		for (Message message : ChatRoomUtils.getChatMessages().toArray(new Message[0])) {
			if (message.getBody() != null && message.getBody().endsWith(tag)) {
				bodies.add(message.getBody());
			}
		}
		// A session left open by an earlier test may have had them live before.
		assertEquals(Arrays.asList("序1", "序2", "序3", "序4", "序5", "序6").toString(),
				bodies.subList(bodies.size() - 6, bodies.size()).toString().replace(tag, ""));
	}

	@Test
	public void aChatStateNoticeFromTheRoomShowsNoLine() throws Exception {
		startGame();
		peerSend("前" + tag);
		// The notice carries only a composing chat state and no body; the check below requires the
		// lines before and after it to be adjacent, with nothing between them.
		Message notice = new Message(ROOM, Message.Type.groupchat);
		notice.addExtension(new ChatStateExtension(ChatState.composing));
		peer.sendStanza(notice);
		peerSend("后" + tag);

		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText("路人：前" + tag + " 路人：后" + tag), 10));
	}

	@Test
	public void theSmallChatRoomRenewsItsFontWhenItFillsUpAndNotBefore() throws Exception {
		startGame();
		// The Text is taken as the small chat room's second child by index.
		Text chatText = (Text) driver.getActivity().getGameHub().getSmallChatRoom().getChildByIndex(1);
		Set<Font> fonts = new HashSet<Font>();
		for (int i = 0; i < 8; i++) {
			// Each line brings some 70 letters that the font has not drawn yet.
			StringBuilder body = new StringBuilder(i + tag);
			for (int j = 0; j < 70; j++) {
				body.append((char) ('一' + i * 70 + j));
			}
			peerSend(body.toString());
			String line = "路人：" + i + tag;
			assertTrue(driver.screen(), driver.advanceUntil(() -> driver.showsText(line), 10));
			Font font = (Font) chatText.getFont();
			// At each line the Text's current font must not report isReAllocated.
			assertFalse("line " + i, font.isReAllocated());
			fonts.add(font);
		}
		// Eight lines of new characters may be served by at most four Font objects, so the font is
		// replaced at most three times and not on every line.
		assertTrue(fonts.size() + " fonts", fonts.size() <= 4);
	}

	@Test
	public void theSmallChatRoomShowsItsLastLinesAgainOnEachReturn() throws Exception {
		startGame();
		peerSend("嗨" + tag);
		assertTrue(driver.advanceUntil(() -> driver.showsText("路人：嗨" + tag), 10));
		LomButtonSprite openButton = driver.getActivity().getGameHub().getSmallChatRoom().getOpenButton();
		float[] xy = openButton.convertLocalCoordinatesToSceneCoordinates(openButton.getWidth() * 0.5f,
				openButton.getHeight() * 0.5f);
		// The chat scene is opened and closed twice; after the second return the line received
		// before must be on screen again.
		for (int i = 0; i < 2; i++) {
			driver.tap(xy[0], xy[1]);
			assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof ChatScene, 5));
			driver.back();
			assertTrue(driver.advanceUntil(() -> driver.getTopScene() instanceof MainScene, 5));
		}

		assertTrue(driver.screen(), driver.showsText("路人：嗨" + tag));
	}

	/**
	 * Signs in as chattest1 with its token and runs the game to the main menu, which shows the
	 * small chat room.
	 */
	private void startGame() throws IOException {
		// chat-token-1 is the sign-in token, which also serves as chattest1's chat password.
		driver = GameDriver.start(data.getRoot(), "chat-token-1");
		// Allows up to 120 seconds of game time for sign-in, the preface and the menu to load.
		assertTrue(driver.screen(), driver.advanceUntil(() -> driver.getActivity().getEngine().getScene() instanceof MainScene, 120));
	}

	private void peerSend(String body) throws Exception {
		// A groupchat to the room's bare address goes to every member, the game included.
		Message message = new Message(ROOM, Message.Type.groupchat);
		message.setBody(body);
		peer.sendStanza(message);
	}

	private Message awaitPeerMessage(String body) {
		// A one-element array lets the lambda set the result, since a lambda cannot assign a local
		// variable.
		Message[] found = new Message[1];
		// The game keeps running while the queue is scanned, for at most 10 seconds of game time;
		// if several messages match, the last one in the queue wins.
		driver.advanceUntil(() -> {
			for (Message message : peerMessages) {
				if (body.equals(message.getBody())) {
					found[0] = message;
				}
			}
			return found[0] != null;
		}, 10);
		assertTrue("no message " + body, found[0] != null);
		return found[0];
	}

	/**
	 * Returns the first message in the game's chat list whose body equals the string exactly, or
	 * null when there is none.
	 */
	private static Message findChatMessage(String body) {
		for (Message message : ChatRoomUtils.getChatMessages().toArray(new Message[0])) {
			if (body.equals(message.getBody())) {
				return message;
			}
		}
		return null;
	}
}
