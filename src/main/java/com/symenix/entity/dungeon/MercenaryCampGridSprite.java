/*
 * Scene-graph entity of a given position and size that keeps references to the parts of one
 * mercenary camp slot's display (a card entity, a countdown text and a refresh button) along with
 * a refresh status. The setters only store references and never attach anything as a child of this
 * entity, so any attaching has to be done separately.
 */
package com.symenix.entity.dungeon;

import com.symenix.entity.engine.LomButtonSprite;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;

/**
 * Mercenary camp sprite. This is a generic widget for displaying offered
 * mercenary. Pair with MercenaryCampGrid
 * 
 */
public class MercenaryCampGridSprite extends Entity {

	public static enum CampGridRefreshStatus {
		Success, Ready, Error
	}

	/**
	 * Defaults to Success until a setter changes it.
	 */
	private CampGridRefreshStatus refreshStatus = CampGridRefreshStatus.Success;

	private IEntity cardSprite;
	private Text countdownText;
	private LomButtonSprite refreshButton;

	public MercenaryCampGridSprite(float pX, float pY, float pWidth,
			float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	public IEntity getCardSprite() {
		return cardSprite;
	}

	public void setCardSprite(IEntity cardSprite) {
		this.cardSprite = cardSprite;
	}

	public Text getCountdownText() {
		return countdownText;
	}

	public void setCountdownText(Text countdownText) {
		this.countdownText = countdownText;
	}

	public CampGridRefreshStatus getRefreshStatus() {
		return refreshStatus;
	}

	public void setRefreshStatus(CampGridRefreshStatus refreshStatus) {
		this.refreshStatus = refreshStatus;
	}

	public LomButtonSprite getRefreshButton() {
		return refreshButton;
	}

	public void setRefreshButton(LomButtonSprite refreshButton) {
		this.refreshButton = refreshButton;
	}

}
