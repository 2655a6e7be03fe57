/*
 * Button that plays a click sound and then runs a server call through the owning scene's async
 * task mechanism. Each click passes a new IAsyncCallback to BaseScene.exeAsyncTask. Its workToDo
 * calls the listener's execute and keeps either the response or the LomServerCommunicateException.
 * Its onComplete then passes the response to onCallback or shows the scene's network error alert.
 * Set the listener with setAsyncButtonListener before the first click.
 */
package com.symenix.entity.engine;

import com.symenix.constant.SoundEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.scene.BaseScene;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.LomSoundManager;

import org.andengine.entity.sprite.Sprite;

public class LomCommonAsyncButton<T> extends LomCommonButton {

	public interface AsyncButtonListener<T> {
		public LomResponse<T> execute() throws LomServerCommunicateException;
		public void onCallback(LomResponse<T> response);
	}
	
	private AsyncButtonListener<T> asyncButtonListener;
	
	public LomCommonAsyncButton(final float pX, final float pY, final CharSequence text, final BaseScene scene) {
		super(pX, pY, text, scene.getVbom());
		
		setOnClickListener(new LomButtonSprite.LomOnClickListener() {
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);
				
				scene.exeAsyncTask(new IAsyncCallback() {
					// These fields carry the outcome from workToDo to onComplete, and a fresh
					// callback per click keeps separate clicks apart.
					private LomResponse<T> response ;
					private LomServerCommunicateException exception;
					
					@Override
					public void workToDo() {
						try{
							response = asyncButtonListener.execute();
						}catch(final LomServerCommunicateException e){
							exception = e;
						}
					}

					@Override
					public void onComplete() {
						// A null exception chooses the success branch even when execute returned a
						// null response.
						if(exception == null){
							asyncButtonListener.onCallback(response);
						}else{
							scene.alertNetworkError(exception);
						}	
					}
				});
			}
		});
	}

	public AsyncButtonListener<T> getAsyncButtonListener() {
		return asyncButtonListener;
	}

	public void setAsyncButtonListener(AsyncButtonListener<T> asyncButtonListener) {
		this.asyncButtonListener = asyncButtonListener;
	}
}
