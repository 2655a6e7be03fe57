/*
 * Handles a quest result that is a building area: if the area already has a guild, the player goes
 * straight to the guild building scene; otherwise the player is offered the chance to occupy it.
 * Occupying first shows a child scene confirming the resource cost. It then runs the server occupy
 * call as a background task and turns the returned status into an alert or into entering the area.
 * The finished callback runs after the cost dialog is declined, or once the occupy attempt
 * completes, whether or not it failed.
 */
package com.symenix.scene.quest;

import com.symenix.GameActivity;
import com.symenix.constant.MusicPlayListEnum;
import com.symenix.constant.SceneEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.GuildStoreroom;
import com.symenix.entity.building.BuildingArea;
import com.symenix.scene.BaseScene;
import com.symenix.scene.GuildResourceUseScene;
import com.symenix.util.BuildingAreaUtils;
import com.symenix.util.ConfigUtils;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomMusicPlayListManager;
import com.symenix.util.ResourceManager;

import java.io.IOException;

public class BuildingAreaHandler implements QuestResultHandler<BuildingArea> {

	private final BaseScene scene;
	private final GameActivity activity;

	public BuildingAreaHandler(BaseScene scene) {
		this.scene = scene;
		this.activity = scene.getActivity();
	}

	@Override
	public void handle(BuildingArea buildingArea, final ICallback finishedCallback) {
		if (buildingArea.getGuild() != null) {
			enterBuildingArea();
		} else {
			// A player whose session has no guild is stopped here before any request is sent, and
			// this path returns without invoking the finished callback.
			if (GameUserSession.getInstance().getGuild() == null) {
				scene.alert("只有公会会长才能占领此城堡！");
				return;
			}
			ResourceManager.getInstance().setChildScene(scene, new ICreateSceneCallback<BaseScene>() {
				@Override
				public BaseScene onCallback() throws LomServerCommunicateException {
					try {
						return new GuildResourceUseScene(activity, "占领该城堡需要花费如下资源", getOccupyResourceCost(), new IParamCallback<Boolean>() {
							@Override
							public void onCallback(Boolean isOKPressed) {
								if (isOKPressed) {
									scene.exeAsyncTask(new IAsyncCallback() {
										// These fields are set by workToDo and read afterwards in
										// onComplete.
										private LomResponse<BuildingArea> response;
										private LomServerCommunicateException exception;
										@Override
										public void workToDo() {
											try {
												response = BuildingAreaUtils.occupy();
											} catch (LomServerCommunicateException e) {
												this.exception = e;
											}
										}
										@Override
										public void onComplete() {
											if (exception != null) {
												scene.alertNetworkError(exception);
												finishedCallback.onCallback();
											} else {
												// Statuses 0 through 4 are handled; any other status
												// shows no alert but still reaches the finished
												// callback.
												int status = response.getStatus();
												if (status == 0) {
													enterBuildingArea();
												} else if (status == 1) {
													scene.alert("只有会长才能占领！");
												} else if (status == 2) {
													scene.alert("这座城堡已被其他公会占领！");
												} else if (status == 3) {
													scene.alert("资源不足！");
												} else if (status == 4) {
													scene.alert("你的公会已经拥有一座城堡！");
												}
												finishedCallback.onCallback();
											}
										}
									});
								} else {
									finishedCallback.onCallback();
								}
							}
						});
					} catch (IOException e) {
						// The checked IOException from building the scene is wrapped because
						// onCallback declares only LomServerCommunicateException.
						throw new RuntimeException(e);
					}
				}
			});
		}
	}

	/**
	 * Builds the occupation cost from four config keys, one per resource, so the confirmation
	 * scene can display it.
	 */
	private GuildStoreroom getOccupyResourceCost() {
		GuildStoreroom costPack = new GuildStoreroom();
		int wood = ConfigUtils.getInt("guildBuildingCost.occupy.Wood");
		int mineral = ConfigUtils.getInt("guildBuildingCost.occupy.Mineral");
		int crystal = ConfigUtils.getInt("guildBuildingCost.occupy.Crystal");
		int diamond = ConfigUtils.getInt("guildBuildingCost.occupy.Diamond");
		costPack.setWood(wood);
		costPack.setMineral(mineral);
		costPack.setCrystal(crystal);
		costPack.setDiamond(diamond);
		return costPack;
	}

	/**
	 * Music is stopped before the scene switch, and the main playlist starts after it.
	 */
	private void enterBuildingArea() {
		LomMusicPlayListManager.getInstance().stopMusic();
		ResourceManager.getInstance().setCurrentScene(SceneEnum.GuildBuilding);
		LomMusicPlayListManager.getInstance().play(MusicPlayListEnum.MAIN);
	}

}
