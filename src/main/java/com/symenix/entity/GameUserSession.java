/*
 * Extends User with the signed-in player's account data and the current quest mode and status. The
 * account data is the SDK id, properties, storeroom, guide progress and rename flag. The mode
 * picks the entry in two EnumMaps, so getCards, getPartyInfo and setPartyInfo always act on the
 * current mode's entry. Switching mode only changes which entry they use. Guild checks compare ids
 * against the guild inherited from User.
 */
package com.symenix.entity;

import com.symenix.constant.QuestMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The signed-in player: one instance for the whole process, filled at start-up and kept up to
 * date by the screens. Cards and parties are kept apart per quest mode, so a dungeon run works on
 * its own cards and parties and leaving it (setQuestMode(QuestMode.Main)) brings back the main
 * ones. Set the mode before loading the mode's cards and parties.
 */
public class GameUserSession extends User {

	/**
	 * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static final GameUserSession INSTANCE = new GameUserSession();

	/** 平台帐号id: the sign-in SDK's user id, also the chat user name */
	private String apiId;
	private UserProperties userProps;
	private UserStoreroom storeroom;
	/** 新手引导进度 */
	private int userGuideIndex;
	/** 是否已改过名字 */
	private boolean nameChanged;
	/**
	 * A fresh session starts in main mode and at home.
	 */
	private QuestMode questMode = QuestMode.Main;
	private QuestStatus questStatus = QuestStatus.Home;
	/**
	 * The constructor gives every mode an empty ArrayList, so getCards never returns null. The
	 * same card added twice appears twice.
	 */
	private final Map<QuestMode, Collection<Card>> cards = new EnumMap<QuestMode, Collection<Card>>(QuestMode.class);
	/**
	 * Not filled in the constructor, so a mode's parties stay null until setPartyInfo runs in that
	 * mode.
	 */
	private final Map<QuestMode, PartyInfo> partyInfos = new EnumMap<QuestMode, PartyInfo>(QuestMode.class);
	/** Template ids of the cards standing in a party, kept live for the card screens. */
	private final Set<Integer> inPartyCards = new HashSet<Integer>();

	private GameUserSession() {
		for (QuestMode mode : QuestMode.values()) {
			cards.put(mode, new ArrayList<Card>());
		}
	}

	public static GameUserSession getInstance() {
		return INSTANCE;
	}

	public String getApiId() {
		return apiId;
	}

	public void setApiId(String apiId) {
		this.apiId = apiId;
	}

	public UserProperties getUserProps() {
		return userProps;
	}

	public void setUserProps(UserProperties userProps) {
		this.userProps = userProps;
	}

	public UserStoreroom getStoreroom() {
		return storeroom;
	}

	public void setStoreroom(UserStoreroom storeroom) {
		this.storeroom = storeroom;
	}

	public int getUserGuideIndex() {
		return userGuideIndex;
	}

	public void setUserGuideIndex(int userGuideIndex) {
		this.userGuideIndex = userGuideIndex;
	}

	public boolean isNameChanged() {
		return nameChanged;
	}

	public void setNameChanged(boolean nameChanged) {
		this.nameChanged = nameChanged;
	}

	public QuestMode getQuestMode() {
		return questMode;
	}

	public void setQuestMode(QuestMode questMode) {
		// Nothing is cleared or copied here. The old mode's cards and parties stay in place and
		// come back when that mode is set again.
		this.questMode = questMode;
	}

	public QuestStatus getQuestStatus() {
		return questStatus;
	}

	public void setQuestStatus(QuestStatus questStatus) {
		this.questStatus = questStatus;
	}

	/**
	 * The cards of the current quest mode. The collection is live: callers fill and empty it.
	 */
	public Collection<Card> getCards() {
		return cards.get(questMode);
	}

	/**
	 * The parties of the current quest mode, null until set.
	 */
	public PartyInfo getPartyInfo() {
		return partyInfos.get(questMode);
	}

	public PartyInfo getPartyInfo(QuestMode mode) {
		return partyInfos.get(mode);
	}

	/**
	 * Sets the parties of the current quest mode.
	 */
	public void setPartyInfo(PartyInfo partyInfo) {
		// Keyed by the mode current at call time. Call setQuestMode first, or the parties land
		// under the old mode.
		partyInfos.put(questMode, partyInfo);
	}

	public Set<Integer> getInPartyCards() {
		return inPartyCards;
	}

	public boolean isInGuild() {
		// Uses the guild inherited from User, where null means no guild.
		return getGuild() != null;
	}

	/**
	 * Whether the player belongs to the given guild (compared by id); false for a null guild.
	 */
	public boolean isInGuild(Guild guild) {
		// Compared by id, so two separate Guild objects for the same guild match.
		return guild != null && getGuild() != null && getGuild().getId() == guild.getId();
	}

	/**
	 * Whether the player is the president (会长) of the given guild.
	 */
	public boolean isGuildAdmin(Guild guild) {
		// A player not in the guild is not its president; this includes a null guild.
		if (!isInGuild(guild)) {
			return false;
		}
		User president = getGuild().getPresident();
		// Example: a president with id 12 and a session with id 12 gives true. A guild with no
		// president gives false.
		return president != null && president.getId() == getId();
	}

	/** Where the player is: in town, in the guild base, or out on the quest map. */
	public static enum QuestStatus {
		Home, Guild, Quest
	}
}
