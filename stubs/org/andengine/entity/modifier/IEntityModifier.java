/*
 * Stand-in for the 2D game engine's entity modifier interface (no GL, nothing drawn); written from this project's use.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	@Override
	public IEntityModifier deepCopy() throws DeepCopyNotSupportedException;

	public static interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {
	}
}
