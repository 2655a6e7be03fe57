/*
 * Shows four story captions that fade in one after another, then fades them all out together and
 * switches to the main scene. The constructor does no setup because init is empty, so all work
 * happens in playAnimation. playAnimation builds each caption, keeps it in textFields and gives it
 * a timed alpha modifier chain. Only the last caption's chain carries a listener, and that
 * listener both starts the shared fade-out and, when its delay ends, changes the current scene to
 * Main and restarts music on the MAIN playlist.
 */
package com.symenix.scene;

import com.google.common.collect.Lists;
import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.MusicPlayListEnum;
import com.symenix.constant.SceneEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomMusicPlayListManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

public class PrefaceScene extends BaseScene {
	
	/**
	 * Caption lines in display order; playAnimation animates only indexes 0 to 3, so any extra
	 * line would be attached at alpha 0 and never shown.
	 */
	private static final List<String> TEXTS = Lists.newArrayList();
	
	static {
		TEXTS.add("上古的旷世战争，人族联合德鲁伊将恶魔势力扑灭！");
		TEXTS.add("世界恢复了往日的生机，人族与德鲁伊在这片土地上相安无事的生活了很多年！");
		TEXTS.add("然而……");
		TEXTS.add("邪恶总在平静中滋生……");
	}
	
	/**
	 * Collects every caption built in playAnimation so the final listener can fade out all of
	 * them, not just the entity that owns the listener.
	 */
	private final List<Text> textFields = Lists.newArrayList();

	public PrefaceScene(GameActivity activity) throws IOException,
			LomServerCommunicateException {
		super(activity);
		this.init();
	}

	@Override
	protected void init() throws IOException {
		// NOP
	}

	@Override
	protected void playAnimation() {
		Font detailFont = LomFontManager.getInstance().newFont(FontEnum.Bold, 30, 512);
		// Each caption's y is cameraCenterY + 170 - i * 90, which gives offsets 170, 80, -10 and
		// -100 for the four lines. AutoWrap.LETTERS wraps at 600 units on any character, which
		// suits text without spaces.
		for (int i = 0; i < TEXTS.size(); i++) {
			// create text
			Text contentText = new Text(cameraCenterX, cameraCenterY + 170 - i * 90, 
					detailFont, TEXTS.get(i), new TextOptions(AutoWrap.LETTERS, 600, HorizontalAlign.LEFT),
					vbom);
			// Starts fully transparent so a caption stays hidden until its own delay ends and its
			// alpha modifier runs.
			contentText.setAlpha(0);
			this.attachChild(contentText);
			textFields.add(contentText);
			
			// play animation
			if (i == 0) {
				// Timeline traced from the delays: caption 0 fades in over 0 to 1.5s, caption 1
				// over 3.5 to 5s, caption 2 over 7.5 to 9.5s and caption 3 over 10.5 to 12.5s.
				IEntityModifier alphaModifier = new AlphaModifier(1.5f, 0, 1);
				contentText.registerEntityModifier(alphaModifier);
			} else if (i == 1) {
				IEntityModifier alphaModifier = new AlphaModifier(1.5f, 0, 1);
				IEntityModifier entityModifier = new SequenceEntityModifier(new DelayModifier(3.5f),
						alphaModifier);
				contentText.registerEntityModifier(entityModifier);
			} else if (i == 2) {
				IEntityModifier alphaModifier = new AlphaModifier(2f, 0, 1);
				IEntityModifier entityModifier = new SequenceEntityModifier(new DelayModifier(7.5f),
						alphaModifier);
				contentText.registerEntityModifier(entityModifier);
			} else if (i == 3) {
				IEntityModifier alphaModifier = new AlphaModifier(2f, 0, 1);
				// After caption 3 has faded in, a 3s delay follows. It starts at 12.5s and fires
				// the fade-out. It finishes at 15.5s, by which point the 3s fade-out of every
				// caption has also run its course, and then the scene changes.
				IEntityModifier entityModifier = new SequenceEntityModifier(new DelayModifier(10.5f),
						alphaModifier, 
						new DelayModifier(3f, new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								// fade out
								activity.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										for (Text textField : textFields) {
											IEntityModifier alphaModifier = new AlphaModifier(3f, 1, 0);
											textField.registerEntityModifier(alphaModifier);
										}
									}
								});
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								// The scene is changed first; the old track is then stopped before
								// the MAIN playlist starts, so the two do not overlap.
								ResourceManager.getInstance().setCurrentScene(SceneEnum.Main);
								LomMusicPlayListManager.getInstance().stopMusic();
								LomMusicPlayListManager.getInstance().play(MusicPlayListEnum.MAIN);
							}
						}));
				contentText.registerEntityModifier(entityModifier);
			}
		}
	}

	@Override
	public void updateScene() {}

	@Override
	public void leaveScene() {
		
	}
}
