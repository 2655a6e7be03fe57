/*
 * Semi-transparent chat strip that shows the two latest chat lines with their times on the right,
 * and a button on the left that opens the full chat scene. Lines are kept in a rolling window:
 * msgQueue holds the text of each visible entry in order, chatStringBuffer holds their
 * concatenation, and chatTimeString holds the matching times separated by newlines. display pushes
 * one message through all three, and emptyChat resets them to two blank placeholders. setNeeded
 * resets and then replays up to two recent messages. display and emptyChat synchronize on the
 * instance, so the window is changed by one caller at a time.
 */
package com.symenix.entity.engine;

import android.graphics.Color;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SceneEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.ChatMessage;
import com.symenix.scene.BaseScene;
import com.symenix.util.ChatRoomUtils;
import com.symenix.util.ChatTextHandler;
import com.symenix.util.EntityFactory;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;

import java.util.LinkedList;
import java.util.Queue;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.jivesoftware.smack.packet.Message;

public class SmallChatRoom extends Rectangle {
    private static final int CHAT_SIZE = 150;
    /**
     * Two blank placeholders make up the start value of the buffer; the queue gets two
     * one-character entries whose lengths sum to this string's length, so trimming from the front
     * stays aligned.
     */
    private static final String SAMPLE_CHAT_STRING = "\n\n";
    private static final String SAMPLE_CHAT_TIME_STRING = "\n";
    private static final String TEST_CHAT_TIME_STRING = "16:30\n16:30";

    private final Text chatText;
    private final Text chatTimeText;

    private final StringBuffer chatStringBuffer = new StringBuffer(SAMPLE_CHAT_STRING);
    private final StringBuffer chatTimeString = new StringBuffer(SAMPLE_CHAT_TIME_STRING);

    private final Queue<String> msgQueue = new LinkedList<String>();

    private final ChatTextHandler chatTextHandler;
    private final LomButtonSprite openButton;
    private final VertexBufferObjectManager vbom;
    private boolean enabled = true;
    private boolean isNeeded = false;

    public SmallChatRoom(float pX, float pY, float pWidth, float pHeight, final GameActivity activity) {
        super(pX, pY, pWidth, pHeight, activity.getVertexBufferObjectManager());
        vbom = activity.getVertexBufferObjectManager();

        setColor(Color.BLACK);
        setAlpha(0.3f);

        // add first message as sample to queue
        msgQueue.add(SAMPLE_CHAT_TIME_STRING);
        msgQueue.add(SAMPLE_CHAT_TIME_STRING);

        // create chat,chat time text
        Font chatFont = LomFontManager.getInstance().newFont(FontEnum.Chat, 28);
        chatText = new Text(0, 0, chatFont, SAMPLE_CHAT_STRING, CHAT_SIZE, vbom);
        chatText.setColor(0xFFE8BD80);

        Font chatTimeFont = LomFontManager.getInstance().getFont(FontEnum.Default, 28);
        chatTimeText = new Text(0, 0, chatTimeFont, SAMPLE_CHAT_TIME_STRING, CHAT_SIZE, vbom);
        chatTimeText.setColor(0xFFE8BD80);

        chatTextHandler = new ChatTextHandler(CHAT_SIZE, vbom);

        EntityFactory entityFactory = EntityFactory.getInstance();
        openButton = entityFactory.createALBLomButtonSprite(TextureEnum.CHAT_INPUT_OPEN, TextureEnum.CHAT_INPUT_OPEN_FCS,
                0, 0);
        openButton.setOnClickListener(new LomButtonSprite.LomOnClickListener() {

            @Override
            public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (SmallChatRoom.this.isEnabled()) {
                    LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
                    Scene scene = activity.getEngine().getScene();
                    // Walks down to the deepest child scene so the chat scene is stacked on
                    // whatever scene is showing now.
                    while (scene.getChildScene() != null) {
                        scene = scene.getChildScene();
                    }
                    ResourceManager.getInstance().setChildScene((BaseScene) scene, new ICreateSceneCallback<BaseScene>() {
                        @Override
                        public BaseScene onCallback() throws LomServerCommunicateException {
                            return ResourceManager.getInstance().getScene(SceneEnum.Chat);
                        }
                    });
                }
            }
        });

        attachChild(openButton);

        adjustChatTextPosition();
        attachChild(chatText);
        {
            Font font = LomFontManager.getInstance().newFont(FontEnum.Default, 28);
            Text testChatTimeText = new Text(0, 0, font, TEST_CHAT_TIME_STRING, CHAT_SIZE, vbom);
            float width = testChatTimeText.getWidth();
            float height = testChatTimeText.getHeight();
            // 10 is margin from right
            chatTimeText.setPosition(getWidth() - 0.5f * width - 10, 0.5f * height + 5);
        }
        attachChild(chatTimeText);
    }

    public LomButtonSprite getOpenButton() {
        return openButton;
    }

    private synchronized void emptyChat() {
        // reset all members to sample
        chatStringBuffer.delete(0, chatStringBuffer.length());
        chatTimeString.delete(0, chatTimeString.length());
        chatStringBuffer.append(SAMPLE_CHAT_STRING);
        chatTimeString.append(SAMPLE_CHAT_TIME_STRING);
        chatText.setText(SAMPLE_CHAT_STRING);
        chatTimeText.setText(SAMPLE_CHAT_TIME_STRING);
        msgQueue.clear();
        msgQueue.add(SAMPLE_CHAT_TIME_STRING);
        msgQueue.add(SAMPLE_CHAT_TIME_STRING);
        adjustChatTextPosition();
    }

    public synchronized void display(ChatMessage chatMessage) {
        if (chatMessage != null) {

            if (!msgQueue.isEmpty()) {
                String oldMsg = msgQueue.poll();
                // Removes the oldest entry's exact length from the front of the buffer. From the
                // start state "\n\n" with queue ["\n","\n"], message A gives "\nA", then B gives
                // "AB", then C removes A and gives "BC".
                chatStringBuffer.delete(0, oldMsg.length());
            }

            String sender = chatMessage.getSender();
            String content = chatMessage.getContent();

            Font oldChatFont = (Font) chatText.getFont();
            boolean shouldRenewFont = false;
            // A fresh font is created only when the current one reports less than 0.35 remaining
            // space. Otherwise the current font is reused.
            if (oldChatFont.getRemainSpacePercent() < 0.35f) {
                shouldRenewFont = true;
            }

            Font font;
            if (shouldRenewFont) {
                font = LomFontManager.getInstance().newFont(FontEnum.Chat, 28);
            }
            else {
                font = oldChatFont;
            }

            // The handler receives the font that will render the text, whether renewed or not.
            String newMsg = chatTextHandler.handle(sender, content, font);

            msgQueue.add(newMsg);
            chatStringBuffer.append(newMsg);

            String date = chatMessage.getDate();

            // Drops everything up to and including the first newline, then appends a newline and
            // the new date: "\n" becomes "\nd1", then "d1\nd2", then "d2\nd3", so the times track
            // the two visible lines.
            int deleteChatTimeIndex = chatTimeString.indexOf(SAMPLE_CHAT_TIME_STRING);
            chatTimeString.delete(0, deleteChatTimeIndex + 1);
            chatTimeString.append(SAMPLE_CHAT_TIME_STRING);
            chatTimeString.append(date);
            chatTimeText.setText(chatTimeString);

            String chatString = chatStringBuffer.toString();
            if (shouldRenewFont) {
                // The font is swapped before the new text is set so the text is laid out with it,
                // and the old font is unloaded only at the end, once chatText no longer uses it.
                chatText.setFont(font);
            }
            chatText.setText(chatString);

            adjustChatTextPosition();

            if (shouldRenewFont) {
                oldChatFont.unload();
            }
        }
    }

    private void adjustChatTextPosition() {
        float openButtonWidth = TextureEnum.CHAT_INPUT_OPEN.getWidth();
        float chatTextWidth = chatText.getWidth();
        float chatTextHeight = chatText.getHeight();
        // 5 extra margin from left
        chatText.setPosition(chatTextWidth * .5f + openButtonWidth + 5, 0.5f * chatTextHeight + 5);
    }

    public boolean isNeeded() {
        return isNeeded;
    }

    public void setNeeded(boolean isNeeded) {
        this.isNeeded = isNeeded;
        if (isNeeded) {
            // Clearing first keeps old lines from mixing with the replayed ones; up to two
            // messages are replayed in the order returned, and null, unconvertible or history
            // messages are skipped, leaving placeholders in their slots.
            emptyChat();

            // create recent 2 chats and display
            // A copy, so the latest two stay for the next time the panel is needed.
            Queue<Message> messages = new LinkedList<Message>(ChatRoomUtils.getLatest2Messages());
            for (int i = 0; i < 2; i++) {
                Message message = messages.poll();
                if (message != null) {
                    ChatMessage chatMessage = ChatRoomUtils.transferChatMessage(message);
                    if (chatMessage != null) {
                        if (!ChatRoomUtils.isHistoryMessage(chatMessage)) {
                            display(chatMessage);
                        }
                    }
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            // The click handler also checks isEnabled, so a disabled panel ignores clicks even if
            // the button reacts.
            openButton.setEnabled(enabled);
        }
    }
}
