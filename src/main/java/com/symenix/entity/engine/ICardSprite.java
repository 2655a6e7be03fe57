/*
 * An engine entity that exposes the Card it belongs to.
 */
package com.symenix.entity.engine;

import com.symenix.entity.Card;

import org.andengine.entity.IEntity;

public interface ICardSprite extends IEntity {
	
	public Card getCard();
	
}
