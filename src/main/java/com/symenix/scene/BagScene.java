/*
 * Shows the cards returned by BagUtils.list as scrolling rows of three, each card with a "提取"
 * button that calls BagUtils.receive and, on success, adds the returned card to the session and
 * removes that card and its button from the row. The constructor attaches the frame and title,
 * refreshes user properties, and builds the contribution and coin texts before calling init, which
 * adds the background, top bar, recharge and back buttons. The card board itself is built only in
 * updateScene, which queues the old board for detaching and attaches a freshly built one to the
 * frame. Every card, button and scroll touch area is registered as a touch area on this scene.
 */
package com.symenix.scene;

import com.google.common.base.Predicate;
import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.ScrollZone;
import com.symenix.entity.UserProperties;
import com.symenix.entity.engine.CardFrame;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomCommonAsyncButton;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.util.BagUtils;
import com.symenix.util.CardUtils;
import com.symenix.util.LomFontManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.QuestUtils;
import com.symenix.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;

public class BagScene extends BaseScene {
	
	private final static int FRAME_BOTTOM = 90;
	
	/**
	 * Derived sizes: scroll zone 795x360 and its touch area 790x280; they are computed once from
	 * the board size at class load.
	 */
	private static int BOARD_WIDTH = 805;
    private static int BOARD_HEIGHT = 370;
    private static int SCROLL_ZONE_WIDTH = BOARD_WIDTH - 10;
    private static int SCROLL_ZONE_HEIGHT = BOARD_HEIGHT - 10;
    private static int TOUCH_AREA_WIDTH = SCROLL_ZONE_WIDTH - 5;
    private static int TOUCH_AREA_HEIGHT = SCROLL_ZONE_HEIGHT - 80;
    
    /**
     * Boards currently attached to the frame; createBoards empties it and leaves exactly one new
     * board in it.
     */
    private final List<IEntity> boards = new ArrayList<IEntity>();
	private final GameUserSession session = GameUserSession.getInstance();
	private final Font headTitleFont = LomFontManager.getInstance().newFont(FontEnum.Default, 30);
	private final Sprite frame = this.createALBImageSprite(
			TextureEnum.GUILD_FRAME, simulatedLeftX, FRAME_BOTTOM);
	private final Text headTitleText;
	private final Font topbarNumFont ;
	private final Text contributionText;
	private final Text coinText;
    
	/**
	 * Order matters: the title needs frame's size, the topbar texts need properties refreshed
	 * first, and init must run last because it attaches contributionText and coinText, which are
	 * only assigned here.
	 */
	public BagScene(GameActivity activity) throws IOException, LomServerCommunicateException{
		super(activity);
		this.attachChild(frame);
		headTitleText = new Text(frame.getWidth() * 0.5f, frame.getHeight() - 25, 
				headTitleFont, "背包", 15, this.vbom);
        headTitleText.setColor(-13039616);
        frame.attachChild(headTitleText);
        
        QuestUtils.refreshUserProperties(activity);
        UserProperties userProps = session.getUserProps();
        
        topbarNumFont = LomFontManager.getInstance().getFont(FontEnum.Default, 26);
        contributionText = new Text(125, 43, topbarNumFont,
        		String.valueOf(userProps.getGuildContrib()), 10, this.vbom);
        coinText = new Text(348, 43, topbarNumFont,
        		String.valueOf(userProps.getCoin()), 10, this.vbom);
        
        this.init();
	}
	
	@Override
	protected void init() throws IOException {
		Sprite bgSprite = this.createALBImageSprite(TextureEnum.COMMON_BG, 0, 0);
        Background background = new SpriteBackground(bgSprite);
        setBackground(background);
        
        Sprite topBar = this.createALBImageSprite(TextureEnum.GUILD_TOPBAR,
        		simulatedLeftX, simulatedHeight - TextureEnum.GUILD_TOPBAR.getHeight());
        this.attachChild(topBar);
        
        topBar.attachChild(contributionText);
        topBar.attachChild(coinText);
        
        Sprite coinSprite = this.createACImageSprite(TextureEnum.COMMON_COIN, 270, 43);
        coinSprite.setScale(0.8f);
        topBar.attachChild(coinSprite);
        
        RechargeButton rechargeSprite = new RechargeButton(
        		simulatedRightX - TextureEnum.COMMON_RECHARGE.getWidth() - 8, 
				cameraHeight - TextureEnum.COMMON_RECHARGE.getHeight() - 4, this);
        this.attachChild(rechargeSprite);
        this.registerTouchArea(rechargeSprite);
        
        LomIronButton backButton = createALBLomIronButton(
        		TextureEnum.COMMON_BACK_BUTTON_NORMAL, simulatedRightX - 135, 50);
        backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener(){
			@Override
			public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
				ResourceManager.getInstance().sceneBack(BagScene.this);
			}
        });
        this.attachChild(backButton);
        this.registerTouchArea(backButton);
        
        // With binding enabled, a touch that starts on an area keeps sending its down and move
        // events to that area, which lets a drag that leaves the scroll area keep scrolling.
        this.setTouchAreaBindingOnActionDownEnabled(true);
        this.setTouchAreaBindingOnActionMoveEnabled(true);
	}
	
	/**
	 * Builds one transparent board holding a ScrollZone; each card becomes a CardFrame plus a
	 * receive button in a 250-high row, and rows are attached to the zone rather than the board,
	 * so scrolling moves the rows.
	 */
	private IEntity createMainItemBoard() throws LomServerCommunicateException {
        final IEntity board = createBoardBox();
        // scroll with scrollZone.
        // scroll rows, not the scrollZone self.
        final ScrollZone scrollZone = new ScrollZone(board.getWidth() * 0.5f,
                5 + SCROLL_ZONE_HEIGHT * 0.5f,
                SCROLL_ZONE_WIDTH, SCROLL_ZONE_HEIGHT, vbom);
        // The touch area is 80 lower than the zone, leaving a strip of the zone outside it; the
        // button predicate below tests overlap with this area.
        final IEntity touchArea = scrollZone.createTouchArea(SCROLL_ZONE_WIDTH * 0.5f, SCROLL_ZONE_HEIGHT * 0.5f,
                TOUCH_AREA_WIDTH, TOUCH_AREA_HEIGHT);
        board.attachChild(scrollZone);
        List<Card> cards = BagUtils.list(activity);
        IEntity cardRow = null;
        for (int i = 0; i < cards.size(); i++) {
        	final Card card = cards.get(i);
        	// A new row starts at every index divisible by 3: cards 0 to 2 share row one, card 3
        	// opens row two, and so on; with no cards, no row is created.
        	if ((i % 3) == 0) {
        		// 每3张卡创建一排
                cardRow = new Rectangle(0, 0, SCROLL_ZONE_WIDTH, 250, vbom);
                cardRow.setAlpha(0);
                // 行间看cardRowLine
                Sprite cardRowLine = createACImageSprite(TextureEnum.GUILD_SCROLL_ROW_SEPARATOR,
                        SCROLL_ZONE_WIDTH * 0.5f, 1 );
                cardRow.attachChild(cardRowLine);
                scrollZone.attachRow(cardRow);
        	}
            // Column x positions: i=0 gives 180, i=1 gives 380, i=2 gives 580, then i=3 wraps back
            // to 180.
            float cardX = i % 3 * 200 + 180;
            final IEntity cardSprite = new CardFrame(cardX, 150,
            		110, 165, card, this);
            cardRow.attachChild(cardSprite);
            this.registerTouchArea(cardSprite);
            // The button sits at y 30, beneath its card, which is centred at y 150 in the same
            // row.
            final LomCommonAsyncButton<Card> receiveButton = this.createACLomCommonAsyncButton(cardX, 30, "提取");
            receiveButton.setScale(0.8f);
            receiveButton.setAsyncButtonListener(new LomCommonAsyncButton.AsyncButtonListener<Card>(){
				@Override
				public LomResponse<Card> execute() throws LomServerCommunicateException {
					return BagUtils.receive(card.getId());
				}
				@Override
				public void onCallback(LomResponse<Card> response) {
					int status = response.getStatus();
					// Status 0 means success; status 1 alerts that the card set is full; any other
					// status shows a generic error and leaves the card in place.
					if (status == 0) {
						/**
						 * cardSprite & receiveButton detach,
						 * CardUtils.refreshUserCards
						 */
						Collection<Card> sessionCards = GameUserSession.getInstance().getCards();
						sessionCards.add(response.getData());
						CardUtils.refreshUserCards();
						// Detaching and unregistering are queued on the engine's update thread
						// instead of running here in the callback.
						activity.runOnUpdateThread(new Runnable(){
							@Override
							public void run() {
								cardSprite.detachSelf();
								unregisterTouchArea(cardSprite);
								receiveButton.detachSelf();
								unregisterTouchArea(receiveButton);
							} 
						});
					}
					else if (status == 1) alert("你的卡组已满！");
					else alert("错误！");
				}
            });
            cardRow.attachChild(receiveButton);
            this.registerTouchArea(receiveButton);
            // The predicate returns true only while the button overlaps the scroll zone's touch
            // area.
            receiveButton.setPredicate(new Predicate<Sprite>() {
				@Override
				public boolean apply(Sprite buttonSprite) {
					return touchArea.collidesWith(buttonSprite);
				}
            });
		}
        this.registerTouchArea(touchArea);
        return board;
    }
	
	/**
	 * Old boards are detached and unregistered later on the update thread; each runnable captures
	 * its own board, so clearing the list right away does not affect them.
	 */
	private void createBoards() throws LomServerCommunicateException {
        for (final IEntity board : boards) {
        	activity.runOnUpdateThreadNonNested(new Runnable(){
				@Override
				public void run() {
					board.detachSelf();
					// The old board's cards, 提取 buttons and scroll area answer taps no more.
					unregisterTouchAreasIn(board);
				}
            });
        }
        boards.clear();
        // If listing the cards throws, boards stays empty, but the queued detach of the old board
        // still runs.
        boards.add(createMainItemBoard());
        frame.attachChild(boards.get(0));
    }
	
	private IEntity createBoardBox() {
        // Centre is (23 + 402.5, 55 + 185) = (425.5, 240) in frame coordinates, so the board spans
        // x 23 to 828 and y 55 to 425.
        IEntity board = new Rectangle(23 + BOARD_WIDTH * .5f,
                55 + BOARD_HEIGHT * .5f,
                BOARD_WIDTH, BOARD_HEIGHT, vbom);
        /**
         * 恩，滚动区域的背景透明, 默认看到frame
         */
        board.setAlpha(0.0f);
        return board;
    }

	@Override
	protected void playAnimation() {
	}

	/**
	 * Each call rebuilds the whole board from a fresh BagUtils.list result.
	 */
	@Override
	public void updateScene() throws LomServerCommunicateException {
		this.createBoards();
	}

	@Override
	public void leaveScene() {
	}

}
