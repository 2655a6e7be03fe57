/*
 * Moves an entity whose position is its centre so that one chosen edge lands on a coordinate. For
 * example, height 40 with top edge at y 100 puts the centre at 80.
 */
package com.symenix.util;

import org.andengine.entity.IEntity;

public class EntityUtils {
	public static void topAlignEntity(IEntity entity,float y){
		entity.setY(y - entity.getHeight() * 0.5f);
	}
	public static void bottomAlignEntity(IEntity entity,float y){
		entity.setY(y + entity.getHeight() * 0.5f);
	}
	
	public static void leftAlignEntity(IEntity entity,float x){
		entity.setX(x + entity.getWidth() * 0.5f);
	}
	public static void rightAlignEntity(IEntity entity,float x){
		entity.setX(x - entity.getWidth() * 0.5f);
	}
}
