/*
 * Serves as the base of every screen and holds the activity, its vertex buffer manager, a font
 * factory and the user session. It also holds the camera and simulated-screen geometry, read once
 * from ConfigHelper in the constructor. back() ties together closing a child scene, the scene's
 * leaveScene, the engine update handlers it registered and ResourceManager. Dialogs (alert,
 * confirm, network errors) open as child scenes of the topmost scene on screen. They are built
 * lazily through ResourceManager.setChildScene. The remaining helpers place entities by their
 * edges or forward to EntityFactory.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.ConfigEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomButtonSprite.LomOnClickListener;
import com.symenix.entity.engine.LomCommonAsyncButton;
import com.symenix.entity.engine.LomCommonButton;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.util.ConfigHelper;
import com.symenix.util.EntityFactory;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.JobUtils;
import com.symenix.util.LomFontFactory;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The base of every screen. A scene builds itself in init, refreshes in updateScene each time it
 * opens, and starts its animations in playAnimation on its first update.
 */
public abstract class BaseScene extends Scene {

	/**
	 * Every field is final and set in the constructor, before any subclass code runs.
	 */
	protected final GameActivity activity;
	protected final VertexBufferObjectManager vbom;
	protected final LomFontFactory fontFactory;
	protected final GameUserSession session;

	protected final float cameraWidth;
	protected final float cameraHeight;
	protected final float cameraCenterX;
	protected final float cameraCenterY;
	protected final float simulatedLeftX;
	protected final float simulatedRightX;
	protected final float simulatedWidth;
	protected final float simulatedHeight;

	/**
	 * Set on the first update and never cleared, so playAnimation runs once per scene object, not
	 * each time updateScene reopens it.
	 */
	private boolean animationPlayed;
	/**
	 * Whether back() is calling leaveScene(): a scene whose leaveScene() closes it with back()
	 * leaves once.
	 */
	private boolean leaving;
	/**
	 * The engine's update handlers that this scene registered: they end when it closes or another
	 * scene takes its place.
	 */
	private final List<IUpdateHandler> engineUpdateHandlers = new ArrayList<IUpdateHandler>();

	public BaseScene(GameActivity activity) throws IOException, LomServerCommunicateException {
		this.activity = activity;
		this.vbom = activity.getVertexBufferObjectManager();
		// The font factory receives this scene while the subclass's fields are still unset.
		this.fontFactory = LomFontFactory.newInstance(this);
		this.session = GameUserSession.getInstance();

		ConfigHelper config = ConfigHelper.getInstance();
		// The config values are read as ints and stored as floats, so every position built from
		// them is in whole units.
		this.cameraWidth = config.getInt(ConfigEnum.CameraWidth);
		this.cameraHeight = config.getInt(ConfigEnum.CameraHeight);
		this.cameraCenterX = config.getInt(ConfigEnum.CameraCenterX);
		this.cameraCenterY = config.getInt(ConfigEnum.CameraCenterY);
		this.simulatedLeftX = config.getInt(ConfigEnum.SimulatedLeftX);
		this.simulatedRightX = config.getInt(ConfigEnum.SimulatedRightX);
		this.simulatedWidth = config.getInt(ConfigEnum.SimulatedWidth);
		this.simulatedHeight = config.getInt(ConfigEnum.SimulatedHeight);
	}

	/**
	 * Builds the scene's entities.
	 */
	protected abstract void init() throws IOException, LomServerCommunicateException;

	/**
	 * Runs each time the scene opens, as the current scene or as a child scene.
	 */
	public abstract void updateScene() throws LomServerCommunicateException;

	/**
	 * Runs when the scene closes or another scene takes its place.
	 */
	public abstract void leaveScene();

	/**
	 * Runs on the scene's first update, that is, once it shows.
	 */
	protected void playAnimation() {
	}

	/**
	 * Asked on a back request: true lets the scene go, false keeps it.
	 */
	public boolean sceneBack() throws LomServerCommunicateException {
		// The base always lets the scene go; subclasses override it to refuse.
		return true;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (!animationPlayed) {
			// The flag is set before the call, so a playAnimation that triggers a further update
			// does not run again.
			animationPlayed = true;
			playAnimation();
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Closes this child scene.
	 */
	@Override
	public void back() {
		// When leaveScene itself calls back(), the inner call skips leaveScene but still does the
		// rest; the outer call then resets the flag.
		if (!leaving) {
			leaving = true;
			leaveScene();
			leaving = false;
		}
		// Handlers are dropped before ResourceManager is told and before super.back() detaches the
		// scene.
		unregisterEngineUpdateHandlers();
		ResourceManager.getInstance().onSceneClosed(this);
		super.back();
	}

	public void alert(CharSequence msg) {
		// No callback is passed on when the alert is dismissed.
		alert(msg, null);
	}

	public void alert(int resId) {
		// The message is taken from the Android string resources by id.
		alert(activity.getText(resId));
	}

	public void alert(final CharSequence msg, final IParamCallback<Boolean> callback) {
		// The alert is created only when ResourceManager asks for it, and it opens over the
		// topmost scene instead of this one.
		ResourceManager.getInstance().setChildScene(topScene(), new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					return new AlertScene(activity, msg, callback);
				} catch (IOException e) {
					// onCallback may throw only LomServerCommunicateException, so an IOException
					// from building the scene is wrapped unchecked.
					throw new RuntimeException(e);
				}
			}
		});
	}

	public void confirm(final CharSequence title, final CharSequence msg, final IParamCallback<Boolean> callback) {
		ResourceManager.getInstance().setChildScene(topScene(), new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					return new CommonConfirmScene(activity, title, msg, callback);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public void alertNetworkError(LomServerCommunicateException exception) {
		alertNetworkError(exception, null);
	}

	/**
	 * An expired session and a failed connection each get their message.
	 */
	public void alertNetworkError(LomServerCommunicateException exception, IParamCallback<Boolean> callback) {
		if (exception.getType() == LomServerCommunicateException.LomServerCommunicateExceptionType.SessionExpired) {
			alert("登录已过期，请重新登录！", callback);
		} else {
			alert("网络连接失败，请稍后再试！", callback);
		}
	}

	/**
	 * The topmost scene on the screen, so that a scene that has just closed itself still alerts
	 * over what is shown.
	 */
	private BaseScene topScene() {
		// Starts from the engine's current scene if it is a BaseScene, else from this one, and
		// follows child scenes as long as they are BaseScenes. With A showing B showing C, the
		// result is C.
		Scene scene = activity.getEngine().getScene() instanceof BaseScene ? activity.getEngine().getScene() : this;
		while (scene.getChildScene() instanceof BaseScene) {
			scene = scene.getChildScene();
		}
		// The cast holds because both starting points are BaseScenes and the walk steps only onto
		// BaseScene children.
		return (BaseScene) scene;
	}

	/**
	 * Runs the work off the update thread behind a loading scene, then its completion on the
	 * update thread.
	 */
	public void exeAsyncTask(IAsyncCallback asyncCallback) {
		JobUtils.asyncTask(activity, asyncCallback);
	}

	public void registerEngineUpdateHandler(IUpdateHandler updateHandler) {
		// The handler is recorded before it is registered, so unregisterEngineUpdateHandlers
		// removes it when the scene closes.
		engineUpdateHandlers.add(updateHandler);
		activity.getEngine().registerUpdateHandler(updateHandler);
	}

	public void unregisterEngineUpdateHandlers() {
		for (IUpdateHandler updateHandler : engineUpdateHandlers) {
			activity.getEngine().unregisterUpdateHandler(updateHandler);
		}
		// The list is emptied, so a later call does not unregister the same handlers again.
		engineUpdateHandlers.clear();
	}

	/**
	 * Unregisters the touch areas that lie inside the entity, such as a board that was detached.
	 */
	public void unregisterTouchAreasIn(final IEntity entity) {
		unregisterTouchAreas(new ITouchArea.ITouchAreaMatcher() {
			@Override
			public boolean matches(ITouchArea touchArea) {
				// The walk starts at the touch area's parent, so the entity itself never matches,
				// only what lies below it; a touch area that is not an IEntity only matches a null
				// entity.
				IEntity parent = touchArea instanceof IEntity ? ((IEntity) touchArea).getParent() : null;
				while (parent != null && parent != entity) {
					parent = parent.getParent();
				}
				// With a null entity every touch area matches, since each walk ends at null.
				return parent == entity;
			}
		});
	}

	/**
	 * Moves the entity so that its left edge lies at leftX.
	 */
	public void leftAlignEntity(IEntity entity, float leftX) {
		// AndEngine places entities by their centre, so half the width is added; a width of 200 at
		// leftX 10 gives x 110.
		entity.setX(leftX + entity.getWidth() * 0.5f);
	}

	/**
	 * Moves the entity so that its right edge lies at rightX.
	 */
	public void rightAlignEntity(IEntity entity, float rightX) {
		// A width of 200 at rightX 500 gives x 400.
		entity.setX(rightX - entity.getWidth() * 0.5f);
	}

	/**
	 * Moves the entity so that its top edge lies at topY.
	 */
	public void topAlignEntity(IEntity entity, float topY) {
		// AndEngine's y grows upward, so the centre lies half the height below the top; a height
		// of 100 at topY 625 gives y 575.
		entity.setY(topY - entity.getHeight() * 0.5f);
	}

	public Sprite createACImageSprite(TextureEnum textureEnum, float x, float y) {
		return EntityFactory.getInstance().createACImageSprite(textureEnum, x, y);
	}

	public Sprite createACImageSprite(TextureEnum textureEnum, float x, float y, float width, float height) {
		return EntityFactory.getInstance().createACImageSprite(textureEnum, x, y, width, height);
	}

	public Sprite createACImageSprite(TextureEnum textureEnum, float x, float y, LomOnClickListener listener) {
		return EntityFactory.getInstance().createACImageSprite(textureEnum, x, y, listener);
	}

	public Sprite createALBImageSprite(TextureEnum textureEnum, float x, float y) {
		return EntityFactory.getInstance().createALBImageSprite(textureEnum, x, y);
	}

	public Sprite createALBImageSprite(TextureEnum textureEnum, float x, float y, LomOnClickListener listener) {
		return EntityFactory.getInstance().createALBImageSprite(textureEnum, x, y, listener);
	}

	public LomButtonSprite createALBLomButtonSprite(TextureEnum normal, TextureEnum pressed, float x, float y) {
		return EntityFactory.getInstance().createALBLomButtonSprite(normal, pressed, x, y);
	}

	public LomCommonButton createACLomCommonButton(float x, float y, CharSequence text) {
		return EntityFactory.getInstance().createACLomCommonButton(x, y, text, this);
	}

	public LomCommonButton createALBLomCommonButton(float x, float y, CharSequence text) {
		return EntityFactory.getInstance().createALBLomCommonButton(x, y, text, this);
	}

	public <T> LomCommonAsyncButton<T> createACLomCommonAsyncButton(float x, float y, CharSequence text) {
		// Built directly rather than through EntityFactory, so x, y is its centre.
		return new LomCommonAsyncButton<T>(x, y, text, this);
	}

	/**
	 * 'ALB' places by the bottom-left corner.
	 */
	public <T> LomCommonAsyncButton<T> createALBLomCommonAsyncButton(float x, float y, CharSequence text) {
		LomCommonAsyncButton<T> button = createACLomCommonAsyncButton(x, y, text);
		// Created centred at x, y, then shifted by half its size; a 200 by 80 button at 10, 20
		// ends centred at 110, 60.
		button.setPosition(x + button.getWidth() * 0.5f, y + button.getHeight() * 0.5f);
		return button;
	}

	public LomIronButton createALBLomIronButton(TextureEnum textureEnum, float x, float y) {
		return EntityFactory.getInstance().createALBLomIronButton(textureEnum, x, y, this);
	}

	public GameActivity getActivity() {
		return activity;
	}

	public VertexBufferObjectManager getVbom() {
		return vbom;
	}

	public LomFontFactory getFontFactory() {
		return fontFactory;
	}
}
