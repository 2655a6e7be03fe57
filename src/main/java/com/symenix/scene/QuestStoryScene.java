/*
 * Plays a sequence of story dialogs over a dimmed full-screen overlay and reports the outcome
 * through a Boolean callback. When the quest result carries a story, the player must first accept
 * a confirm child scene. Accepting fetches the dialogs in the background through
 * QuestUtils.startStory; declining backs out and reports false. Otherwise the result's own dialogs
 * are queued at once. displayNextDialog drains the shared queue one frame at a time, and each tap
 * leads to an NPC battle, a reward frame or the next dialog. An empty queue finishes the story in
 * the background, backs out and reports true.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.User;
import com.symenix.entity.battle.BattleType;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.DialogFrame;
import com.symenix.entity.engine.HeroDialogFrame;
import com.symenix.entity.engine.TextDialogFrame;
import com.symenix.entity.quest.QuestResult;
import com.symenix.entity.quest.QuestStory;
import com.symenix.entity.quest.StoryDialog;
import com.symenix.entity.quest.StoryDialog.SpeakerType;
import com.symenix.entity.quest.StoryDialogItem;
import com.symenix.entity.quest.StoryDialogItem.StoryDialogItemType;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.JobUtils;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.QuestUtils;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.color.Color;

/**
 * 剧情任务Scene
 */
public class QuestStoryScene extends BaseScene {
	/**
	 * Size passed to CardFrame when a card reward is drawn in displayItems.
	 */
	private static final int CARD_HEIGHT = 150;
	private static final int CARD_WIDTH = 100;
	
	/**
	 * Pending dialogs in first-in, first-out order. The queue is filled in init or after
	 * startStory returns, and only displayNextDialog takes from it; a null poll marks the end of
	 * the story.
	 */
	private final Queue<StoryDialog> dialogs = new LinkedList<StoryDialog>();
	
	/**
	 * Font for the "× amount" labels beside each reward. It is created once per scene and shared
	 * by every item in every reward frame.
	 */
	final Font amountFont = LomFontManager.getInstance().newFont(
			FontEnum.Default, 28, 256);

	/**
	 * Null when the quest is not a story quest; init checks this to decide whether the confirm
	 * step is shown.
	 */
	private final QuestStory story;
	private final QuestResult questResult;
	/**
	 * Receives true when the story finishes, and false when the player declines the confirm dialog
	 * or loses a battle. Each of these paths calls back() before invoking it.
	 */
	private final IParamCallback<Boolean> callback;
	
	/**
	 * init runs last because it reads story, questResult and callback, so all three must be
	 * assigned first.
	 */
	public QuestStoryScene(GameActivity activity, QuestResult questResult, 
			IParamCallback<Boolean> callback) throws IOException, LomServerCommunicateException {
		super(activity);
		this.story = questResult.getQuestStory();
		this.questResult = questResult;
		this.callback = callback;
		init();
	}
	
	@Override
	protected void init() throws IOException {
		// Black tint at alpha 0.3 over the whole simulated screen. The scene background is
		// disabled, so this rectangle is the only thing drawn behind the dialogs.
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY,
				simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.3f);
		this.setBackgroundEnabled(false);
		this.attachChild(bgEntity);
		
		if(story != null){
			//需要确认后才开始剧情
			displayConfirmDialog();
		} else{
			//非剧情任务中打开剧情对话
			dialogs.addAll(questResult.getStoryDialogs());
			displayNextDialog();
		}
	}
	
	/**
	 * Shows CommonConfirmScene as a child scene using the story's confirm dialog. On confirm,
	 * workToDo fetches the dialogs and onComplete queues them, clears the confirm scene and shows
	 * the first one. That order fills the queue before displayNextDialog polls it.
	 */
	private void displayConfirmDialog(){
		ResourceManager.getInstance().setChildScene(this, 
				new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					CommonConfirmScene confirmScene = new CommonConfirmScene(activity,
							QuestStoryScene.this.story.getConfirmDialog(), new IParamCallback<Boolean>() {
								@Override
								public void onCallback(Boolean confirmed) {
									if (confirmed) {
										//Start quest story
										JobUtils.asyncTask(activity, new IAsyncCallback() {
											// Written by the background step and read in
											// onComplete only after that step is done.
											private List<StoryDialog> storyDialogs;
											@Override
											public void workToDo() {
												storyDialogs = QuestUtils.startStory(QuestStoryScene.this.story.getId());
											}
											@Override
											public void onComplete() {
												QuestStoryScene.this.dialogs.addAll(storyDialogs);
												QuestStoryScene.this.clearChildScene();	
												QuestStoryScene.this.displayNextDialog();
											}											
										});
									} else {
										QuestStoryScene.this.back();	
										callback.onCallback(false);	//剧情任务点击取消执行后续的callback
									}
								}								
							});				
					return confirmScene;
				} catch (IOException e) {
					// The IOException from building the confirm scene is rethrown unchecked,
					// because onCallback declares only LomServerCommunicateException.
					throw new RuntimeException(e);
				}
	 		}
		});
	}
	
	/**
	 * Polls one dialog and shows it in a frame. The tap handler unbinds the frame and picks the
	 * follow-up: an NPC battle if getNpc is non-null, else the reward frame if there are items,
	 * else this method again. When the queue is empty, QuestUtils.finishStory runs in the
	 * background, then the scene backs out and reports true.
	 */
	private void displayNextDialog(){
		StoryDialog dialog = dialogs.poll();
		if(dialog == null){
			//完成剧情
			JobUtils.asyncTask(activity, new IAsyncCallback(){

				@Override
				public void workToDo() {
					//Finish quest story
					QuestUtils.finishStory();
				}

				@Override
				public void onComplete() {
					QuestStoryScene.this.back();	
					callback.onCallback(true);
				}
			});
		}else{
			Card speaker = dialog.getSpeaker();
			SpeakerType speakerType = dialog.getSpeakerType();
			final User npc = dialog.getNpc();
			final List<StoryDialogItem> items = dialog.getItems();
			DialogFrame dialogFrame;
			// System lines use a plain text frame. Any other speaker type needs a non-null speaker
			// card, whose name the hero frame shows.
			if(speakerType == SpeakerType.System){
				dialogFrame = new TextDialogFrame(cameraCenterX, cameraCenterY, 
						600f, 300f, this, dialog.getContent());
			}else{
				dialogFrame = new HeroDialogFrame(cameraCenterX, cameraCenterY, 
						600f, 300f, this, speaker, speaker.getName(), dialog.getContent());
			}
			// Final copy so the anonymous tap handler can unbind this exact frame.
			final DialogFrame frame = dialogFrame;
			dialogFrame.bind(this, new IParamCallback<Boolean>() {

				@Override
				public void onCallback(Boolean param) {
					frame.unbind(QuestStoryScene.this);
					if(npc != null){
						QuestStoryScene.this.npcBattle(npc, items);
					}else{						
						// A null item list and an empty one both skip the reward frame.
						if(items != null && items.size() > 0){
							QuestStoryScene.this.displayItems(items);
						}else{
							QuestStoryScene.this.displayNextDialog();
						}
					}
				}
			});
		}
	}
	
	/**
	 * All of the dialog's items go into one frame, side by side, and one tap moves on to the next
	 * dialog.
	 */
	private void displayItems(final List<StoryDialogItem> items){
		final DialogFrame frame = new DialogFrame(cameraCenterX, cameraCenterY, 
				600f, 350f, this);
		frame.bind(this, new IParamCallback<Boolean>() {

			@Override
			public void onCallback(Boolean param) {
				frame.unbind(QuestStoryScene.this);
				QuestStoryScene.this.displayNextDialog();
			}
		});
		Font titleFont = LomFontManager.getInstance().newFont(FontEnum.Default, 26);
		Text descText = new Text(frame.getWidth() * 0.5f, 275, titleFont, "获得物品！", vbom);
		descText.setColor(0xFF330504);
		frame.attachChild(descText);
		
		for(int i = 0; i < items.size(); i++){
			/* 展开奖励 */
			StoryDialogItem item = items.get(i);
			StoryDialogItemType itemType = item.getType();
			// Each item has an equal share of the frame's width, centred in it: one item sits at
			// 300, two at 150 and 450.
			float itemX = frame.getWidth() * (i + 0.5f) / items.size();
			IEntity itemSprite;	
			// Card rewards are drawn as a CardFrame and registered as touch areas on this scene;
			// every other type maps to an icon texture.
			if(itemType == StoryDialogItemType.Card){
				Card card = item.getCard();
				itemSprite = new CardFrame(itemX, 180f,
						CARD_WIDTH, CARD_HEIGHT, card, this);
				QuestStoryScene.this.registerTouchArea(itemSprite);
			}else{
				float scale = 1f;
				TextureEnum textureEnum;
				switch(itemType){
				case ArenaTicket:
					textureEnum = TextureEnum.COMMON_ARENA_TICKET;
					break;
				case Stamina:
					textureEnum = TextureEnum.COMMON_STAMINA;
					break;
				case CoinBag:
					textureEnum = TextureEnum.COMMON_COIN_BAG;
					break;
				case SummonCharm:
					textureEnum = TextureEnum.COMMON_SUMMON_CHARM_BIG;
					break;
				case SummonStone:
					textureEnum = TextureEnum.COMMON_SUMMON_STONE_BIG;
					break;
				case Diamond:
					textureEnum = TextureEnum.COMMON_DIAMOND_BIG;
					break;
				case ContinuousWin:
					textureEnum = TextureEnum.COMMON_CONTINUOUS_WIN;
					break;
				case GearMaterial:
					textureEnum = TextureEnum.GEAR_MATERIAL;
					// Only gear material is shrunk to half size in this frame.
					scale = 0.5f;
					break;
				case DungeonKey:
					textureEnum = TextureEnum.DUNGEON_KEY;
					break;
				// Item types not listed above fall back to the stamina icon.
				default:
					textureEnum = TextureEnum.COMMON_STAMINA;
				}
				itemSprite = createACImageSprite(textureEnum, itemX, 180f);
				itemSprite.setScale(scale);
			}
			frame.attachChild(itemSprite);
			
			// The label is created at the icon's position; setX below then moves it sideways only.
			Text amountText = new Text(itemX, 180f, amountFont, String.format("× %s", item.getAmount()), vbom);
			amountText.setColor(0xFF330504);
			// The amount sits right of the icon, using the unscaled width. For example, width 100
			// gives x = itemX + 30 + 50, 380 for a single item.
			amountText.setX(itemX 
					+ itemSprite.getWidth() * 0.3f 
					+ 50f);
			frame.attachChild(amountText);
		}
		
		// The sound plays once per reward frame, however many items it shows.
		LomSoundManager.getInstance().play(SoundEnum.TREASURE3);
	}
	
	/**
	 * Opens PreBattleScene as a child scene with BattleType.Story. A win continues just as a tap
	 * on a dialog without an NPC would: items first, then the next dialog. A loss backs out and
	 * reports false without calling finishStory.
	 */
	private void npcBattle(User npc, List<StoryDialogItem> items){
		ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					return new PreBattleScene(activity, npc, BattleType.Story, new IParamCallback<Boolean>() {
								@Override
								public void onCallback(Boolean won) {
									if(won){										
										if(items != null && items.size() > 0){
											QuestStoryScene.this.displayItems(items);
										}else{
											QuestStoryScene.this.displayNextDialog();
										}
									}else{
										QuestStoryScene.this.back();
										callback.onCallback(false);
									}
								}
						});
				} catch (IOException e) {
					// The IOException from building the battle scene is rethrown unchecked, as in
					// the confirm step.
					throw new RuntimeException(e);
				}
	 		}
		}, true);
	}

	/**
	 * No per-frame work; only frame taps and battle results move the story forward.
	 */
	@Override
	public void updateScene() {
		
	}

	@Override
	public void leaveScene() {
		
	}

	
}
