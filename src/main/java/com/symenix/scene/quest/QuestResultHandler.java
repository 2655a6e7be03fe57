/*
 * Acts on a quest result of type T and signals completion through the callback.
 */
package com.symenix.scene.quest;

import com.symenix.util.ICallback;

public interface QuestResultHandler<T> {

	void handle(T result, ICallback finishedCallback);

}
