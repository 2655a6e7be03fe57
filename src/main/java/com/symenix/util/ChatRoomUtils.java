package com.symenix.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.EvictingQueue;
import com.google.common.collect.Maps;
import com.google.common.collect.Queues;
import com.symenix.GameActivity;
import com.symenix.db.DbOpenHelper;
import com.symenix.entity.ChatMessage;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.engine.SmallChatRoom;
import com.symenix.scene.ChatScene;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.ping.PingManager;

public class ChatRoomUtils {

    // The chat room address
    private final static String GROUPCHAT_URL = "public@conference.chat.example";
    /**
     * Occupant addresses are this prefix followed by the nickname. Stripping it from a sender
     * leaves only the nickname.
     */
    private final static String GROUPCHAT_URL_PRE = GROUPCHAT_URL + "/";
    /**
     * Holds at most 35 messages. Adding a 36th silently evicts the oldest.
     */
    private static final Queue<Message> CHAT_MESSAGES = Queues.synchronizedQueue(EvictingQueue.<Message>create(35));
    private static final Queue<Message> LATEST2_MESSAGES = Queues.synchronizedQueue(EvictingQueue.<Message>create(2));
    private static DisplayChannel currentChannel = DisplayChannel.MiniChatRoom;
    private static ChatScene chatScene;
    // The single shared connection
    private static AbstractXMPPConnection connection;
    /**
     * Filled from the local chat table. isHistoryMessage matches sender+content+date strings
     * against its keys.
     */
    private static Map<String, String> HISTORY_MSG = Maps.newHashMap();
    private static String token;

    public static void initLogin(final GameActivity activity, final String token) {
        login(activity, token, null);
    }

    /**
     * Replaces any existing connection and its listeners. Connect or login failures surface as
     * RuntimeException. The token is kept so relogin can reuse it.
     */
    public static void login(final GameActivity activity, final String token,
                             final ICallback iCallback) {
        final GameUserSession session = GameUserSession.getInstance();
        ChatRoomUtils.token = token;

        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                // The server username and password
                .setUsernameAndPassword(session.getApiId(), token)
                // Set XMPP service name
                .setServiceName("chat.example")
                // Disable stream compression
                .setCompressionEnabled(false)
                // Require TLS; authentication goes through SASL
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                // host
                .setHost(HttpUtils.getChatUrl())
                // port
                .setPort(5222).build();

        // Only use PLAIN SASL authentication
        SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
        // These lists are process-wide in Smack, so they apply to every connection made
        // afterwards.
        SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");

        SASLAuthentication.unBlacklistSASLMechanism("PLAIN");


        // Drop any previous connection
        if (connection != null) {
            // Without this, the old session and its listeners would stay open alongside the new
            // one.
            connection.disconnect();
        }
        connection = new XMPPTCPConnection(config);
        // After all the configurations are set, call the connect method to return the connection
        // The establishment of the connection should check whether the connection is established properly
        connection.setPacketReplyTimeout(10000);
        try {
            // Login needs an established stream, so connect must come first.
            connection.connect().login();
            // The default interval is read when a PingManager is created, so it must be set before
            // getInstanceFor.
            PingManager.setDefaultPingInterval(300);
            PingManager pm = PingManager.getInstanceFor(connection);
            pm.pingServerIfNecessary();
        } catch (XMPPException e) {
            throw new RuntimeException(e);
        } catch (SmackException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Monitor chat message delivery
        StanzaFilter packetFilter = new AndFilter() {
            // An AndFilter with no sub-filters, overridden so only Message stanzas reach the
            // listener.
            @Override
            public boolean accept(Stanza packet) {
                return packet instanceof Message;
            }
        };


        // Captured once per login. A later replacement of the hub's mini room is not seen by this
        // listener.
        final SmallChatRoom smallChatRoom = activity.getGameHub().getSmallChatRoom();
        // Every message is buffered even when nothing is shown. The mini room takes priority, and
        // the full chat scene is used only when the mini room is not needed.
        // Run on the connection's single listener thread, one message after another, so the room's
        // history is queued in the order it arrives.
        connection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {

                if (packet != null) {
                    Message msg = (Message) packet;
                    addChatMessage(msg);
                    if (smallChatRoom.isNeeded()) {
                        ChatMessage chatMessage = transferChatMessage(msg);
                        // Null when the message has no body or does not come from the room.
                        if (chatMessage != null) {
                            smallChatRoom.display(chatMessage);
                        }
                    } else if (currentChannel == DisplayChannel.FullChatRoom && chatScene != null) {
                        ChatMessage chatMessage = transferChatMessage(msg);
                        if (chatMessage != null) {
                            chatScene.displayChat(chatMessage, true);
                        }
                    }
                }
            }
        }, packetFilter);


        // Creating a group's presence class from the group's address
        Presence joinPresence = new Presence(Presence.Type.available);
        // Join the room under the player's nickname
        joinPresence.setTo(GROUPCHAT_URL_PRE + session.getName());
        // The stack holds one callback, so it fires on the first presence only. Later presences
        // find it empty, although the listener stays registered.
        if (iCallback != null) {
            final Stack<ICallback> loginCallBacks = new Stack<ICallback>();
            loginCallBacks.push(iCallback);
            connection.addSyncStanzaListener(new StanzaListener() {
                @Override
                public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                    if (!loginCallBacks.isEmpty()) {
                        ICallback callback = loginCallBacks.pop();
                        callback.onCallback();
                    }
                }
            }, new AndFilter() {
                public boolean accept(Stanza packet) {
                    return packet instanceof Presence;
                }
            });
        }

        // Send it out
        try {
            // Sent only after both listeners are registered, so the room's presence reply cannot
            // arrive unobserved.
            connection.sendStanza(joinPresence);
        } catch (SmackException.NotConnectedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Relies on the token from the last login call; before any login it is null.
     */
    private static void relogin(final ICallback iCallback) {
        GameActivity activity = LomActivityHolder.getActivity();
        login(activity, token, iCallback);
    }

    /**
     * Rejoining the room with a new nickname changes the occupant name. If the connection is down,
     * it logs in again and retries from the join callback.
     */
    public static void changeUserName(final String name) {
        Presence joinPresence = new Presence(Presence.Type.available);
        joinPresence.setTo(GROUPCHAT_URL_PRE + name);
        try {
            connection.sendStanza(joinPresence);
        } catch (SmackException.NotConnectedException e) {
            relogin(new ICallback() {
                @Override
                public void onCallback() {
                    changeUserName(name);
                }
            });
        }
    }

    public static void send(final String msgString) {
        // Addressed to the bare room, with no nickname, so the room relays it to all occupants.
        Message msg = new Message(GROUPCHAT_URL, Message.Type.groupchat);
        msg.setBody(msgString);
        try {
            connection.sendStanza(msg);
        } catch (SmackException.NotConnectedException e) {
            relogin(new ICallback() {
                @Override
                public void onCallback() {
                    send(msgString);
                }
            });
        }
    }

    /**
     * Returns null for a null message, one without a body (such as a chat-state notice) or one not
     * from a room occupant. A message without a delay stamp is given the current time as its stamp,
     * so later calls on the same message (such as saveHistoryMessages) produce the same date string.
     */
    @SuppressLint("SimpleDateFormat")
    public static ChatMessage transferChatMessage(Message msg) {
        ChatMessage chatMessage = null;

        if (msg != null) {
            String from = msg.getFrom();
            if (msg.getBody() != null && from.startsWith(GROUPCHAT_URL_PRE)) {
                chatMessage = new ChatMessage();
                chatMessage.setContent(msg.getBody());
                chatMessage.setSender(from.replace(GROUPCHAT_URL_PRE, ""));

                DelayInformation delayInfo = DelayInformation.from(msg);
                // Minute resolution in the device time zone. Two identical messages from one
                // sender within a minute build the same history string.
                DateFormat dateFormat = new SimpleDateFormat("HH:mm");
                String dateString;
                if (delayInfo != null) {
                    Date date = delayInfo.getStamp();
                    dateString = dateFormat.format(date);
                    chatMessage.setDate(dateString);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    Date date = calendar.getTime();
                    dateString = dateFormat.format(date);
                    chatMessage.setDate(dateString);
                    delayInfo = new DelayInformation(date);
                    msg.addExtension(delayInfo);
                }
            }
        }
        return chatMessage;
    }

    /**
     * The local history message is taken out
     */
    public static void initLocalHistoryMessages(GameActivity activity) {
        // Every row is loaded: column 1 becomes the key and column 0 the value. Existing entries
        // with the same key are overwritten.
        SQLiteDatabase db = activity.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM chat", null);
        if (cursor.moveToFirst()) {
            do {
                String key = cursor.getString(1);
                String message = cursor.getString(0);

                HISTORY_MSG.put(key, message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    /**
     * The chat room closes and stores the last 2 messages
     */
    public static synchronized void saveHistoryMessages(GameActivity activity) {
        int size = CHAT_MESSAGES.size();
        if (size != 0) {
            DbOpenHelper dbHelper = activity.getDbHelper();
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // One copy under the queue's lock: a message arriving since size was read is in it too.
            Message[] messages = CHAT_MESSAGES.toArray(new Message[0]);
            size = messages.length;

            // With 35 buffered messages, start is 33, so indices 33 and 34 are saved.
            int start = size > 2 ? size - 2 : 0;
            for (int i = 0; i < 2; i++) {
                int index = start + i;
                if (index < size) {
                    Message message = messages[index];
                    ChatMessage chatMessage = transferChatMessage(message);
                    // The room's subject, sent on each join, has no body: nothing to keep.
                    if (chatMessage == null) {
                        continue;
                    }
                    String msgString = buildHistoryMessage(chatMessage);
                    // begin at 0
                    String key = "" + i;

                    // Update replacement
                    ContentValues values = new ContentValues();
                    values.put("msg", msgString);
                    // Update first, then insert if no row matched. This keeps at most one row per
                    // key.
                    int count = database.update("chat", values,
                            "key" + "=?", new String[]{key});
                    // Nothing was updated, so the row does not exist yet
                    if (count == 0) {
                        // Insert a new piece of data
                        ContentValues cv = new ContentValues();
                        cv.put("key", key);
                        cv.put("msg", msgString);
                        database.insert("chat", null, cv);
                    }
                }
            }
            database.close();
        }
    }

    public static boolean isHistoryMessage(ChatMessage chatMessage) {
        String msg = buildHistoryMessage(chatMessage);
        return HISTORY_MSG.containsKey(msg);
    }

    /**
     * Plain concatenation with no separator. For example, "Ann", "hi" and "09:15" give
     * "Annhi09:15", and a null field appends "null".
     */
    private static String buildHistoryMessage(ChatMessage chatMessage) {
        StringBuilder msgBuilder = new StringBuilder(50);
        msgBuilder.append(chatMessage.getSender());
        msgBuilder.append(chatMessage.getContent());
        msgBuilder.append(chatMessage.getDate());
        return msgBuilder.toString();
    }

    // Display the current channel enumeration
    public static enum DisplayChannel {
        // The mini chat room display current room
        MiniChatRoom,
        // The complete chat window shows the current room
        FullChatRoom
    }

    public static DisplayChannel getCurrentChannel() {
        return currentChannel;
    }

    public static void setCurrentChannel(DisplayChannel currentChannel) {
        ChatRoomUtils.currentChannel = currentChannel;
    }

    public static ChatScene getChatScene() {
        return chatScene;
    }

    public static void setChatScene(ChatScene chatScene) {
        ChatRoomUtils.chatScene = chatScene;
    }

    public static Queue<Message> getChatMessages() {
        return CHAT_MESSAGES;
    }

    /**
     * Returns the live queue, not a copy.
     */
    public static Queue<Message> getLatest2Messages() {
        return LATEST2_MESSAGES;
    }

    private static void addChatMessage(Message chatMessage) {
        CHAT_MESSAGES.add(chatMessage);
        // The room's subject, sent on each join, has no body: not a line of the mini room.
        if (chatMessage.getBody() != null) {
            LATEST2_MESSAGES.add(chatMessage);
        }
    }
}
