/*
 * Shows a mine's details in a 600x350 dialog that closes on confirm. The lines show the mine type
 * and stock, then the occupier, then the guild if there is one. Text lines are children of the
 * frame, so their positions are relative to the frame and stack downward from y 270 to 210 to 180.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameMine;
import com.symenix.entity.Guild;
import com.symenix.entity.User;
import com.symenix.entity.engine.DialogFrame;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomFontManager;

import java.io.IOException;

import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;

/**
 * 矿场详情场景
 *
 */
public class MineDetailsScene extends BaseScene {

	private final GameMine mine;
	
	public MineDetailsScene(GameMine mine, GameActivity activity) throws IOException, LomServerCommunicateException {
		super(activity);
		setBackgroundEnabled(false);
		this.mine = mine;
		init();
	}

	@Override
	protected void init() throws IOException {
		DialogFrame frame = new DialogFrame(cameraCenterX, cameraCenterY, 600, 350, this);
		// Any confirm value closes the scene, because the Boolean is never checked.
		frame.bind(this, new IParamCallback<Boolean>() {

			@Override
			public void onCallback(Boolean param) {
				back();
			}
		});
		
		GameMine.MineType mineType = mine.getType();
		Font font = LomFontManager.getInstance().newFont(FontEnum.Default, 30);
		// Centred horizontally in the frame, for example a type description followed by "，存量" and
		// the amount.
		Text lineText = new Text(frame.getWidth() * 0.5f, 270, font, String.format("%s，存量%s", mineType.getMineDesc(), mine.getAmount()), vbom);
		lineText.setColor(0xFF330504);
		frame.attachChild(lineText);
		// The mine must have an owner, since its guild and name are read without a null check.
		User owner = mine.getOwner();
		Guild guild = owner.getGuild();
		font = LomFontManager.getInstance().newFont(FontEnum.Default, 24);
		lineText = new Text(frame.getWidth() * 0.5f, 210, font, String.format("占领者：%s", owner.getName()), vbom);
		lineText.setColor(0xFF330504);
		frame.attachChild(lineText);
		// Personal diamond mines never show a guild line, and other mines show one only when the
		// owner belongs to a guild.
		if (mineType != GameMine.MineType.PersonalDiamond && guild != null) {
			lineText = new Text(frame.getWidth() * 0.5f, 180, font, String.format("所属公会：%s", guild.getName()), vbom);
			lineText.setColor(0xFF330504);
			frame.attachChild(lineText);
		}
	}

	@Override
	public void updateScene() {
		
	}

	@Override
	public void leaveScene() {
		
	}

}
