/*
 * Plays the current task's story one StoryScene at a time over a dimmed overlay. init queues the
 * dialogs of the first story scene, and displayNextDialog drains that queue. Each tap leads to an
 * NPC battle, a run of single-item reward frames or the next dialog. When the queue is empty, the
 * scene completion is sent to the server and retried after a confirmed network error, and then the
 * first story scene is removed from the shared list. If none remain, the task is marked finished
 * and a completion message is shown; otherwise the scene backs out and reports true.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.User;
import com.symenix.entity.battle.BattleType;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.DialogFrame;
import com.symenix.entity.engine.HeroDialogFrame;
import com.symenix.entity.engine.TextDialogFrame;
import com.symenix.entity.quest.QuestStory;
import com.symenix.entity.quest.QuestTask;
import com.symenix.entity.quest.QuestTask.UserTaskStatus;
import com.symenix.entity.quest.StoryDialog;
import com.symenix.entity.quest.StoryDialog.SpeakerType;
import com.symenix.entity.quest.StoryDialogItem;
import com.symenix.entity.quest.StoryDialogItem.StoryDialogItemType;
import com.symenix.entity.quest.StoryScene;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.JobUtils;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.QuestTaskUtils;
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

public class QuestTaskScene extends BaseScene {
	private static final int CARD_HEIGHT = 150;
	private static final int CARD_WIDTH = 100;

	/**
	 * Holds the dialogs of the first remaining story scene only, and is filled once, in init.
	 */
	private final Queue<StoryDialog> dialogs = new LinkedList<StoryDialog>();
	
	final Font amountFont = LomFontManager.getInstance().newFont(
			FontEnum.Default, 28, 256);

	/**
	 * Taken from QuestTaskUtils.getTask() in the constructor. Its list of story scenes is consumed
	 * from the front, one story scene per instance of this class.
	 */
	private final QuestStory story;
	private final IParamCallback<Boolean> callback;
	
	public QuestTaskScene(GameActivity activity, IParamCallback<Boolean> callback) 
			throws IOException, LomServerCommunicateException {
		super(activity);
		// The task lookup can throw LomServerCommunicateException, and the constructor passes it
		// on.
		this.story = QuestTaskUtils.getTask().getStory();
		this.callback = callback;
		init();
	}
	
	@Override
	protected void init() throws IOException {
		IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY,
				simulatedWidth, simulatedHeight, vbom);
		bgEntity.setColor(Color.BLACK);
		bgEntity.setAlpha(0.3f);
		this.setBackgroundEnabled(false);
		this.attachChild(bgEntity);
		
		List<StoryScene> storyScenes = story.getStoryScenes();
		// The story must have at least one story scene left; get(0) on an empty list throws.
		StoryScene currentScene = storyScenes.get(0);
		dialogs.addAll(currentScene.getDialogs());
		displayNextDialog();
	}
	
	/**
	 * Runs only after the server has accepted completion. Removing index 0 changes the story's own
	 * list, so the next QuestTaskScene for this task starts at the following story scene. If
	 * scenes remain, this scene closes and reports true. If none remain, the status is set to
	 * Finished, the completion message shows, and a user guide index of 1 moves to 2.
	 */
	private void afterCompleteScene(){
		List<StoryScene> storyScenes = story.getStoryScenes();
		storyScenes.remove(0);		
		if(storyScenes.isEmpty()){
			try{
				QuestTask task = QuestTaskUtils.getTask();
				task.setStatus(UserTaskStatus.Finished);
			}catch(LomServerCommunicateException e1){
			}
			showTaskCompleteDialog();
			
			//任务完成后，改变UserGuideIndex
			GameUserSession session = GameUserSession.getInstance();
			// Only the value 1 is advanced; any other index is left as it is.
			if(session.getUserGuideIndex() == 1){
				session.setUserGuideIndex(2);
			}
		}else{
			QuestTaskScene.this.back();
			callback.onCallback(true);
		}
	}
	
	/**
	 * Calls QuestTaskUtils.completeScene in the background and keeps any exception for onComplete.
	 * On failure the network error alert appears, and confirming it runs this whole method again.
	 * Retries therefore repeat for as long as the player keeps confirming; a false answer does
	 * nothing here.
	 */
	private void completeScene(){
		JobUtils.asyncTask(activity, new IAsyncCallback() {
			// Set only in workToDo and read in onComplete.
			private LomServerCommunicateException exception;
			@Override
			public void workToDo() {
				try{
					QuestTaskUtils.completeScene();
				}catch(LomServerCommunicateException e){
					exception = e;
				}
			}
			@Override
			public void onComplete() {
				if(exception == null){
					afterCompleteScene();
				}else{					
					QuestTaskScene.this.alertNetworkError(exception, new IParamCallback<Boolean>() {
						@Override
						public void onCallback(Boolean confirmed) {
							if(confirmed){
								QuestTaskScene.this.completeScene();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Polls one dialog and shows it in a frame, whose tap picks the follow-up: an NPC battle, the
	 * reward frames from index 0, or this method again. An empty queue hands off to completeScene
	 * instead of finishing here.
	 */
	private void displayNextDialog(){
		StoryDialog dialog = dialogs.poll();
		if(dialog == null){
			//完成当前场景
			this.completeScene();
		}else{
			Card speaker = dialog.getSpeaker();
			SpeakerType speakerType = dialog.getSpeakerType();
			final User npc = dialog.getNpc();
			final List<StoryDialogItem> items = dialog.getItems();
			DialogFrame dialogFrame;
			if(speakerType == SpeakerType.System){
				dialogFrame = new TextDialogFrame(cameraCenterX, cameraCenterY, 
						600f, 300f, this, dialog.getContent());
			}else{
				dialogFrame = new HeroDialogFrame(cameraCenterX, cameraCenterY, 
						600f, 300f, this, speaker, speaker.getName(), dialog.getContent());
			}
			final DialogFrame frame = dialogFrame;
			dialogFrame.bind(this, new IParamCallback<Boolean>() {

				@Override
				public void onCallback(Boolean param) {
					frame.unbind(QuestTaskScene.this);
					if(npc != null){
						QuestTaskScene.this.npcBattle(npc, items);
					}else{						
						if(items != null && items.size() > 0){
							QuestTaskScene.this.displayItems(items, 0);
						}else{
							QuestTaskScene.this.displayNextDialog();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Final text frame after the last story scene; its tap closes this scene and reports true.
	 */
	private void showTaskCompleteDialog(){
		final DialogFrame dialogFrame = new TextDialogFrame(cameraCenterX, cameraCenterY, 
				600f, 300f, this, "任务完成了！请回到城堡的领路人那里领取奖励吧！");
		dialogFrame.bind(this, new IParamCallback<Boolean>() {
			@Override
			public void onCallback(Boolean confirmed) {
				dialogFrame.unbind(QuestTaskScene.this);
				QuestTaskScene.this.back();
				QuestTaskScene.this.callback.onCallback(true);
			}
		});
	}
	
	/**
	 * Shows only the item at currentIndex, and each tap moves on to the next index. For three
	 * items the taps show 0, 1 and 2, and then displayNextDialog runs once nextIndex equals 3.
	 * Callers pass 0 and a non-empty list.
	 */
	private void displayItems(final List<StoryDialogItem> items, final int currentIndex){
		final DialogFrame frame = new DialogFrame(cameraCenterX, cameraCenterY, 
				600f, 350f, this);
		frame.bind(this, new IParamCallback<Boolean>() {
			@Override
			public void onCallback(Boolean param) {
				frame.unbind(QuestTaskScene.this);
				int nextIndex = currentIndex + 1;
				if(nextIndex == items.size()){
					QuestTaskScene.this.displayNextDialog();
				}else{
					QuestTaskScene.this.displayItems(items, nextIndex);
				}
			}
		});
		Font titleFont = LomFontManager.getInstance().newFont(FontEnum.Default, 26);
		Text descText = new Text(frame.getWidth() * 0.5f, 275, titleFont, "获得物品！", vbom);
		descText.setColor(0xFF330504);
		frame.attachChild(descText);
		
		/* 展开奖励 */
		StoryDialogItem item = items.get(currentIndex);
		StoryDialogItemType itemType = item.getType();
		IEntity itemSprite;	
		if(itemType == StoryDialogItemType.Card){
			Card card = item.getCard();
			// Every reward sits at x 300, the middle of the 600-wide frame.
			itemSprite = new CardFrame(300f, 180f,
					CARD_WIDTH, CARD_HEIGHT, card, this);
			QuestTaskScene.this.registerTouchArea(itemSprite);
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
				scale = 0.5f;
				break;
			case DungeonKey:
				textureEnum = TextureEnum.DUNGEON_KEY;
				// Gear material and dungeon key are both drawn at half scale here.
				scale = 0.5f;
				break;
			default:
				textureEnum = TextureEnum.COMMON_STAMINA;
			}
			itemSprite = createACImageSprite(textureEnum, 300f, 180f);
			itemSprite.setScale(scale);
		}
		frame.attachChild(itemSprite);
		
		Text amountText = new Text(300f, 180f, amountFont, String.format("× %s", item.getAmount()), vbom);
		amountText.setColor(0xFF330504);
		// The label sits one scaled icon width right of centre. For example, an icon 100 wide at
		// scale 0.5 puts it at 300 + 50 = 350.
		amountText.setX(300f 
				+ itemSprite.getWidth() * itemSprite.getScaleX());
		frame.attachChild(amountText);
		
		LomSoundManager.getInstance().play(SoundEnum.TREASURE3);
	}
	
	/**
	 * A win shows the items from index 0, or the next dialog if there are none. A loss backs out
	 * and reports false before the story scene is completed.
	 */
	private void npcBattle(final User npc, final List<StoryDialogItem> items){
		ResourceManager.getInstance().setChildScene(this, new ICreateSceneCallback<BaseScene>() {
			@Override
			public BaseScene onCallback() throws LomServerCommunicateException {
				try {
					return new PreBattleScene(activity, npc, BattleType.Task, new IParamCallback<Boolean>() {
						@Override
						public void onCallback(Boolean won) {
							if(won){										
								if(items != null && items.size() > 0){
									QuestTaskScene.this.displayItems(items, 0);
								}else{
									QuestTaskScene.this.displayNextDialog();
								}
							}else{
								QuestTaskScene.this.back();
								callback.onCallback(false);
							}
						}
					});
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
	 		}
		}, true);
	}
	
	/**
	 * No per-frame work; only frame taps, battle results and the server reply move the task
	 * forward.
	 */
	@Override
	public void updateScene() {
		
	}

	@Override
	public void leaveScene() {
		
	}
	
}
