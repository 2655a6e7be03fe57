/*
 * Opens the full chat room over another scene and keeps ChatRoomUtils pointed at it while it
 * shows. updateScene registers the scene, switches the display channel, hides the small chat room
 * while remembering whether it was wanted, and rebuilds the list from the stored message queue;
 * leaveScene undoes each of these steps. Scene entities change only on the update thread, through
 * displayChat. The Android chat entry is touched only on the UI thread. A send therefore starts on
 * the UI thread and goes back to the update thread.
 */
package com.symenix.scene;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.symenix.GameActivity;
import com.symenix.R;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.ChatMessage;
import com.symenix.entity.ScrollZone;
import com.symenix.entity.engine.BaseDialogFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.util.ChatRoomUtils;
import com.symenix.util.ICallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomSoundManager;

import java.io.IOException;
import java.util.Queue;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.color.Color;
import org.jivesoftware.smack.packet.Message;

/**
 * The full chat window over the scene it was opened on: the room's messages, newest on top, in a
 * list that scrolls, and a send button for the text typed in the chat entry (R.id.chat_text) that
 * shows at the bottom of the screen while the window is open. Closing it goes back to the scene
 * before, with the small chat room as it was.
 */
public class ChatScene extends BaseScene {

	private static final float FRAME_WIDTH = 860;
	private static final float FRAME_HEIGHT = 520;
	// Leaves the bottom of the screen to the chat entry.
	private static final float FRAME_BOTTOM = 90;
	private static final float ZONE_WIDTH = 740;
	private static final float ZONE_HEIGHT = 330;
	private static final float TIME_WIDTH = 90;
	private static final int TEXT_COLOR = 0xFF330504;
	private static final int TIME_COLOR = 0xFF8A7F70;

	private final Font titleFont = fontFactory.newFont(FontEnum.Default, 30);
	private final Font chatFont = fontFactory.newFont(FontEnum.Default, 26);
	/**
	 * Wrap width is the zone minus the time column and a margin: 740 - 90 - 20 = 630, so wrapped
	 * text never runs under the time.
	 */
	private final TextOptions chatTextOptions = new TextOptions(AutoWrap.LETTERS, ZONE_WIDTH - TIME_WIDTH - 20);
	private ScrollZone chatZone;
	/**
	 * The small chat room's state from before this window opened, saved by updateScene and given
	 * back by leaveScene.
	 */
	private boolean smallChatRoomNeeded;

	public ChatScene(GameActivity activity) throws IOException, LomServerCommunicateException {
		super(activity);
		init();
	}

	@Override
	protected void init() throws IOException {
		// A 40% black veil over the whole camera. The scene's own background is off, so the scene
		// it opened over stays visible underneath.
		final IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, cameraWidth, cameraHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.4f);
		setBackgroundEnabled(false);
		attachChild(bgEntity);

		// Centred at y = 90 + 520 / 2 = 350, so the frame spans y 90 to 610 and sits just above
		// FRAME_BOTTOM.
		final BaseDialogFrame frame = new BaseDialogFrame(cameraCenterX, FRAME_BOTTOM + FRAME_HEIGHT * 0.5f,
				FRAME_WIDTH, FRAME_HEIGHT, this);
		// The frame's close action ignores its Boolean and always closes the window.
		frame.bind(this, new IParamCallback<Boolean>() {
			@Override
			public void onCallback(Boolean param) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				back();
			}
		});

		final Text titleText = new Text(FRAME_WIDTH * 0.5f, FRAME_HEIGHT - 55, titleFont, "聊天室", vbom);
		titleText.setColor(TEXT_COLOR);
		frame.attachChild(titleText);

		// In frame coordinates the zone's centre is at y = 100 + 165 = 265, so it spans y 100 to
		// 430, above the send button at y 55.
		chatZone = new ScrollZone(FRAME_WIDTH * 0.5f - 10, 100 + ZONE_HEIGHT * 0.5f, ZONE_WIDTH, ZONE_HEIGHT, vbom);
		// The touch area is registered on the scene, not the frame. Without this registration the
		// list would draw but not scroll.
		final IEntity touchArea = chatZone.createTouchArea(ZONE_WIDTH * 0.5f, ZONE_HEIGHT * 0.5f, ZONE_WIDTH,
				ZONE_HEIGHT);
		frame.attachChild(chatZone);
		registerTouchArea(touchArea);

		final LomButtonSprite sendButton = createACLomCommonButton(FRAME_WIDTH - 150, 55, "发 送");
		sendButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				sendEnteredText();
			}
		});
		frame.attachChild(sendButton);
		registerTouchArea(sendButton);

		// Binding on down and move keeps a drag that began on the list or the button going to that
		// area, even when the finger leaves it.
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
	}

	/**
	 * Takes over the room's messages from the small chat room, lists those received so far and
	 * shows the chat entry.
	 */
	@Override
	public void updateScene() {
		// Read before needSmallChatRoom(false) below overwrites it.
		smallChatRoomNeeded = activity.getGameHub().getSmallChatRoom().isNeeded();
		ChatRoomUtils.setChatScene(this);
		ChatRoomUtils.setCurrentChannel(ChatRoomUtils.DisplayChannel.FullChatRoom);
		activity.getGameHub().needSmallChatRoom(false);

		// Clears rows from an earlier opening, so reopening does not list each message twice.
		chatZone.detachRows();
		Queue<Message> chatMessages = ChatRoomUtils.getChatMessages();
		// An array copy, so the loop is not disturbed if the queue changes while rows are built.
		Message[] messages = chatMessages.toArray(new Message[0]);
		// Newest first, each under the one before.
		for (int i = messages.length - 1; i >= 0; i--) {
			// Messages that transferChatMessage turns into null are skipped.
			ChatMessage chatMessage = ChatRoomUtils.transferChatMessage(messages[i]);
			if (chatMessage != null) {
				displayChat(chatMessage, false);
			}
		}

		// Android views may only be changed on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText chatText = getChatText();
				// Any editor action from the keyboard sends. Returning true consumes it, so the
				// keyboard's own default handling does not run.
				chatText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						sendEnteredText();
						return true;
					}
				});
				chatText.setVisibility(View.VISIBLE);
				chatText.requestFocus();
				// Asked after requestFocus, since the soft keyboard opens for the focused view.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(chatText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	/**
	 * Hides the chat entry and hands the room's messages back to the small chat room.
	 */
	@Override
	public void leaveScene() {
		// Reverses updateScene step by step, giving back the small chat room's earlier state
		// rather than forcing it on.
		ChatRoomUtils.setCurrentChannel(ChatRoomUtils.DisplayChannel.MiniChatRoom);
		ChatRoomUtils.setChatScene(null);
		activity.getGameHub().needSmallChatRoom(smallChatRoomNeeded);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The keyboard is closed while the entry still has its window. The listener is
				// then removed so a later editor action cannot send. Leftover text is cleared so
				// it does not reappear on the next opening.
				final EditText chatText = getChatText();
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(chatText.getWindowToken(), 0);
				chatText.setOnEditorActionListener(null);
				chatText.setText("");
				chatText.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Adds a message to the list, on the update thread: latest puts it on top as the newest one,
	 * otherwise it goes under the others as an older one.
	 */
	public void displayChat(final ChatMessage chatMessage, final boolean latest) {
		// Row building and attaching run on the update thread, so this may be called from any
		// thread.
		activity.runOnUpdateThreadNonNested(new Runnable() {
			@Override
			public void run() {
				IEntity row = createChatRow(chatMessage);
				if (latest) {
					// The callback given to addFirst does nothing.
					chatZone.addFirst(row, new ICallback() {
						@Override
						public void onCallback() {
						}
					});
				} else {
					chatZone.attachRow(row);
				}
			}
		});
	}

	/**
	 * "sender：content", wrapped, with the time on the right.
	 */
	private IEntity createChatRow(ChatMessage chatMessage) {
		// Sender and content are joined with a full-width colon and wrapped to chatTextOptions'
		// 630 px.
		final Text lineText = new Text(0, 0, chatFont, chatMessage.getSender() + "：" + chatMessage.getContent(),
				chatTextOptions, vbom);
		lineText.setColor(TEXT_COLOR);
		final Text timeText = new Text(0, 0, chatFont, chatMessage.getDate(), vbom);
		timeText.setColor(TIME_COLOR);

		// The row is as tall as the wrapped text plus 10. For example, text wrapped to 60 px gives
		// a 70 px row.
		final float rowHeight = lineText.getHeight() + 10;
		final IEntity row = new Entity(0, 0, ZONE_WIDTH, rowHeight);
		leftAlignEntity(lineText, 10);
		// The text is centred vertically in the row, with its left edge 10 px in.
		lineText.setY(rowHeight * 0.5f);
		row.attachChild(lineText);
		// The time sits in the top right corner. For a time 80 wide and 30 tall in a 70 px row: x
		// = 740 - 10 - 40 = 690 and y = 70 - 5 - 15 = 50.
		timeText.setPosition(ZONE_WIDTH - 10 - timeText.getWidth() * 0.5f, rowHeight - 5 - timeText.getHeight() * 0.5f);
		row.attachChild(timeText);
		return row;
	}

	/**
	 * Sends the text of the chat entry to the room, unless it is blank, and empties the entry. The
	 * room sends the message back, and it shows in the list then.
	 */
	private void sendEnteredText() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText chatText = getChatText();
				// The text is read and the entry emptied first, so the entry is cleared even when
				// the text is blank and nothing is sent.
				final String text = chatText.getText().toString();
				chatText.setText("");
				if (!text.trim().isEmpty()) {
					// Only text with something besides whitespace is sent, and the send runs on
					// the update thread.
					activity.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							ChatRoomUtils.send(text);
						}
					});
				}
			}
		});
	}

	private EditText getChatText() {
		return activity.findViewById(R.id.chat_text);
	}
}
