/*
 * Shows the result of a mine battle as a dialog spoken by the player's leader card, with a win or
 * loss message chosen from the BattleResult. The party data is read from the user session before
 * init() runs, because init() takes the leader from it. Confirming the dialog closes this scene
 * and then passes the win flag to the caller's callback, while the back key is blocked so that
 * confirming is the only way out.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Party;
import com.symenix.entity.PartyInfo;
import com.symenix.entity.battle.BattleResult;
import com.symenix.entity.engine.DialogFrame;
import com.symenix.entity.engine.HeroDialogFrame;
import com.symenix.util.IParamCallback;

import java.io.IOException;

/**
 * 矿场战斗结算场景
 */
public class MineBattleResultScene extends BaseScene {

	private final PartyInfo myPartyInfo;
	private final Party[] myParties;
	
	private final BattleResult battleResult;
	private final IParamCallback<Boolean> battleResultCallback;
	
	public MineBattleResultScene(BattleResult battleResult, GameActivity activity, IParamCallback<Boolean> battleResultCallback) throws IOException, LomServerCommunicateException {
		super(activity);
		// Read from the shared session singleton when the scene is built, so the leader shown is
		// whoever leads at that moment.
		this.myPartyInfo = GameUserSession.getInstance().getPartyInfo();
		this.myParties = myPartyInfo.getParties();
		setBackgroundEnabled(false);
		this.battleResult = battleResult;
		this.battleResultCallback = battleResultCallback;
		init();
	}

	@Override
	protected void init() throws IOException {
		// The first card of the first party is the leader, so this needs at least one party
		// holding at least one card.
		Card myLeader = myParties[0].getCards()[0];
		String dialog;
		if (battleResult.isWinner()) {
			dialog = "你已成功攻下此矿，并夺取了矿场资源！";
		} else {
			dialog = "我们的力量还不够，加强卡牌再来试试吧！";
		}
		
		DialogFrame dialogFrame = new HeroDialogFrame(cameraCenterX, cameraCenterY, 600, 350, this, myLeader, dialog);
		dialogFrame.bind(this, new IParamCallback<Boolean>() {

			@Override
			public void onCallback(Boolean param) {
				// 确认了战斗结算
				back();
				// The win flag is read again from the result, not from the dialog's Boolean, which
				// is ignored, so the caller learns the outcome whichever way the dialog was
				// confirmed.
				battleResultCallback.onCallback(battleResult.isWinner());
			}
		});
	}

	@Override
	public void updateScene() {
		// Called on each scene update to keep the small chat room hidden while the result is on
		// screen.
		activity.getGameHub().needSmallChatRoom(false);
	}

	@Override
	public void leaveScene() {
		
	}

	@Override
	public boolean sceneBack() {
		// 禁止按"返回"键
		return false;
	}

}
