/*
 * Shows a guild war as a live list of battles: the constructor loads the war and builds the side
 * panels, and updateScene then fetches the battle list and starts following the current battle.
 * The newest battle sits in the first row of the scroll zone. A one-second timer counts down its
 * time, applies its result to the remaining-member counts, and asks the server for the next
 * battle, which showNextBattle inserts at the top. Only one such timer is meant to be live;
 * scheduleShowNextBattle unregisters the previous one. Each row opens its battle's details in a
 * PreBattleScene when clicked.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.MusicPlayListEnum;
import com.symenix.constant.SoundEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.entity.text.LomFont;
import com.symenix.engine.entity.text.LomText;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Guild;
import com.symenix.entity.ScrollZone;
import com.symenix.entity.battle.BattleReplay;
import com.symenix.entity.engine.LomButtonSprite;
import com.symenix.entity.engine.LomIronButton;
import com.symenix.entity.engine.RechargeButton;
import com.symenix.entity.war.War;
import com.symenix.entity.war.WarAlly;
import com.symenix.util.EntityFactory;
import com.symenix.util.IAsyncCallback;
import com.symenix.util.ICallback;
import com.symenix.util.ICreateSceneCallback;
import com.symenix.util.IParamCallback;
import com.symenix.util.LomMusicPlayListManager;
import com.symenix.util.LomSoundManager;
import com.symenix.util.ResourceManager;
import com.symenix.util.WarUtils;

import java.io.IOException;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

public class WarScene extends BaseScene
{
  // 引用池
  private final EntityFactory entityFactory = EntityFactory.getInstance();

  /**
   * Top bar height offset: camera height minus the bar texture's height, so the bar sits against
   * the top edge of the screen.
   */
  private final float topbarY = cameraHeight - TextureEnum.WAR_TOPBAR.getHeight();

  /**
   * Created as a field initializer, which runs before the constructor body, so
   * createFightingSprite can already attach the marker to it.
   */
  private final ScrollZone scrollZone = new ScrollZone(cameraCenterX, 270, 900, 530, vbom);

  private final Sprite leftbarSprite = createALBImageSprite(TextureEnum.WAR_LEFTBAR, simulatedLeftX + 15, 90);

  /**
   * Every later server request (list, details, next battle) is keyed by this id.
   */
  private final int warId;

  /**
   * Loaded once in the constructor; its attacker and defender sizes seed the two member counts.
   */
  private final War war;

  /**
   * Whichever side the user's guild belongs to is placed on the left; see init.
   */
  private Guild leftSideGuild;

  private Guild rightSideGuild;

  /**
   * Remaining member counts; each finished battle lowers the loser's side by one, and both are
   * shown in the top bar.
   */
  private int leftSideSize;

  private int rightSideSize;

  private Text leftAmountText;

  private Text rightAmountText;

  /**
   * Invoked with true whenever the scene is left, either by the back button or when the server
   * answers status 2.
   */
  private final IParamCallback<Boolean> callback;

  private final LomFont nameFont;

  private final LomFont detailsFont;

  /**
   * A single pulsing marker that is moved onto whichever row holds the battle in progress.
   */
  private final Sprite fightingSprite;

  /**
   * Throws if loading the war fails; no scene is built in that case.
   */
  public WarScene(final GameActivity activity, final int warId, final IParamCallback<Boolean> callback)
      throws IOException, LomServerCommunicateException
  {
    super(activity);
    this.warId = warId;
    // Blocking request made on the constructing thread before any UI exists; init needs this data.
    this.war = WarUtils.get(warId).getData();
    this.callback = callback;
    this.nameFont = fontFactory.newLomFont(FontEnum.Bold, 26);
    this.detailsFont = fontFactory.newLomFont(FontEnum.Default, 25);
    this.fightingSprite = createFightingSprite();

    // Replaces any playing track with the guild battle playlist; it is switched back to the main
    // playlist only when the war ends.
    LomMusicPlayListManager.getInstance().stopMusic();
    LomMusicPlayListManager.getInstance().play(MusicPlayListEnum.GuildBattle);

    // Called last because it reads war, both fonts and the field-initialized sprites.
    init();
  }

  @Override
  protected void init()
      throws IOException
  {
    // 底色
    IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, cameraWidth, cameraHeight, vbom);
    // A full-camera rectangle in 40% opaque black, with the scene's own background turned off.
    bgEntity.setColor(Color.BLACK);
    bgEntity.setAlpha(0.4f);
    this.setBackgroundEnabled(false);
    attachChild(bgEntity);

    // 充值
    RechargeButton rechargeSprite =
        new RechargeButton(simulatedRightX - TextureEnum.COMMON_RECHARGE.getWidth() - 8,
            cameraHeight - TextureEnum.COMMON_RECHARGE.getHeight() - 4, this);
    attachChild(rechargeSprite);
    registerTouchArea(rechargeSprite);

    leftbarSprite.setZIndex(900);
    attachChild(leftbarSprite);

    // 加入双方的工会
    StringBuilder attackerSb = new StringBuilder();
    // Each list starts with the main guild and gets every ally of that side appended after a
    // full-width comma. For attacker A, defender D, and allies B (attacking) and C (defending),
    // the texts become "A，B" and "D，C".
    attackerSb.append(war.getAttacker().getName());
    StringBuilder defenderSb = new StringBuilder();
    defenderSb.append(war.getDefender().getName());

    // 我带的方
    War.WarSide side = //
    War.WarSide.Attacker;

    // 当前工会
    Guild userGuild = GameUserSession.getInstance().getGuild();

    // 先试试在攻方
    if (userGuild != null && userGuild.getId() == war.getAttacker().getId())
    {
      side = War.WarSide.Attacker;
    }
    // 再试试在守方
    else if (userGuild != null && userGuild.getId() == war.getDefender().getId())
    {
      side = War.WarSide.Defender;
    }

    // 逐一加入同盟
    for (WarAlly warAlly : war.getAllies())
    {
      Guild warAllyGuild = warAlly.getGuild();

      // 攻方
      if (warAlly.getSide() == War.WarSide.Attacker)
      {
        attackerSb.append("，");
        attackerSb.append(warAllyGuild.getName());
      }
      // 守方
      else
      {
        defenderSb.append("，");
        defenderSb.append(warAllyGuild.getName());
      }

      // 试试看是被加入攻方还是守方
      if (userGuild != null && userGuild.getId() == warAllyGuild.getId())
      {
        // Ally matches are checked after the attacker and defender tests and overwrite them; a
        // user with no guild, or whose guild is not in the war, keeps the Attacker default.
        side = warAlly.getSide();
      }
    }

    // Keeps the user's own side on the left of the top bar; the guild and count fields chosen here
    // are what later battle results decrement.
    if (side == War.WarSide.Attacker)
    {
      this.leftSideGuild = war.getAttacker();
      this.rightSideGuild = war.getDefender();
      this.leftSideSize = war.getAttackerSize();
      this.rightSideSize = war.getDefenderSize();
    }
    else
    {
      this.leftSideGuild = war.getDefender();
      this.rightSideGuild = war.getAttacker();
      this.leftSideSize = war.getDefenderSize();
      this.rightSideSize = war.getAttackerSize();
    }

    // Shared by both ally lists: wraps by letters at 200 pixels so long guild lists flow down the
    // left bar.
    TextOptions allyTextOptions = new TextOptions(AutoWrap.LETTERS, 200, HorizontalAlign.LEFT);

    Text attackerTitleText = new LomText(118, 405, "攻城方：", nameFont);
    leftbarSprite.attachChild(attackerTitleText);
    leftAlignEntity(attackerTitleText, 30);

    Text attackerText = new LomText(118, 420, attackerSb, allyTextOptions, detailsFont);
    leftbarSprite.attachChild(attackerText);
    leftAlignEntity(attackerText, 20);
    topAlignEntity(attackerText, 385);

    Text defenderTitleText = new LomText(118, 240, "防守方：", nameFont);
    leftbarSprite.attachChild(defenderTitleText);
    leftAlignEntity(defenderTitleText, 30);

    Text defenderText = new LomText(118, 420, defenderSb, allyTextOptions, detailsFont);
    leftbarSprite.attachChild(defenderText);
    leftAlignEntity(defenderText, 20);
    topAlignEntity(defenderText, 220);

    Sprite topbarSprite = createALBImageSprite(TextureEnum.WAR_TOPBAR, simulatedLeftX, topbarY);
    // Z-indices (top bar 1000, left bar 900, scroll zone 50) only take effect when sortChildren
    // runs at the end of updateScene.
    topbarSprite.setZIndex(1000);
    attachChild(topbarSprite);

    Text leftGuildNameText = new LomText(223, 80, leftSideGuild.getName(), detailsFont);
    topbarSprite.attachChild(leftGuildNameText);

    // Kept in fields because createReplayList and the battle timer rewrite these numbers.
    leftAmountText = new LomText(345, 56, String.valueOf(leftSideSize), detailsFont);
    topbarSprite.attachChild(leftAmountText);

    Text rightGuildNameText = new LomText(678, 80, rightSideGuild.getName(), detailsFont);
    topbarSprite.attachChild(rightGuildNameText);

    rightAmountText = new LomText(556, 56, String.valueOf(rightSideSize), detailsFont);
    topbarSprite.attachChild(rightAmountText);

    // 返回按钮
    final LomIronButton backButton =
        createALBLomIronButton(TextureEnum.COMMON_BACK_BUTTON_NORMAL, simulatedRightX - 135, 35);

    // Leaving through this button is the only user-driven exit, since sceneBack refuses the
    // hardware back key.
    backButton.setOnClickListener(new LomButtonSprite.LomOnClickListener()
    {
      @Override
      public void onClick(Sprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
      {
        LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK);
        back();
        callback.onCallback(true);
      }
    });
    attachChild(backButton);
    registerTouchArea(backButton);

    // Lets a drag that starts on a touch area, such as the scroll zone, keep reaching it after the
    // finger moves outside its bounds.
    setTouchAreaBindingOnActionDownEnabled(true);
    setTouchAreaBindingOnActionMoveEnabled(true);
  }

  @Override
  public void leaveScene()
  {
  }

  /**
   * Attaches the scroll zone, then makes one blocking request for the battle list. Status 0 builds
   * the rows, status 2 leaves the scene, and any other status starts a three-second retry timer.
   */
  @Override
  public void updateScene()
      throws LomServerCommunicateException
  {
    activity.getGameHub().needSmallChatRoom(true);

    // 滚动容器
    scrollZone.setZIndex(50);
    attachChild(scrollZone);
    IEntity touchArea = scrollZone.createTouchArea(450, simulatedHeight * 0.5f, 900, simulatedHeight);
    registerTouchArea(touchArea);

    // 取数据初始展示
    LomResponse<List<BattleReplay>> replayListResponse = WarUtils.listBattles(warId);

    // Example: status 0 with three replays fills three rows and starts the countdown on the first;
    // status 2 returns at once through back() and the callback.
    if (replayListResponse.getStatus() == 0)
    {
      List<BattleReplay> replays = replayListResponse.getData();
      this.createReplayList(replays);
    }
    else if (replayListResponse.getStatus() == 2)
    {
      back();
      callback.onCallback(true);
    }
    else
    {
      // 3秒后再试
      final TimerHandler replaysTimerHandler = new TimerHandler(3, new ITimerCallback()
      {
        @Override
        public void onTimePassed(final TimerHandler pTimerHandler)
        {
          // The retry runs the request off the update thread; onComplete handles the result the
          // same way as the first attempt.
          WarScene.this.exeAsyncTask(new IAsyncCallback()
          {
            private LomResponse<List<BattleReplay>> lomResponse;

            private LomServerCommunicateException exception;

            @Override
            public void workToDo()
            {
              try
              {
                lomResponse = WarUtils.listBattles(warId);
              }
              catch (LomServerCommunicateException e)
              {
                exception = e;
              }
            }

            @Override
            public void onComplete()
            {
              if (exception == null)
              {
                int status = lomResponse.getStatus();

                if (status == 0)
                {
                  List<BattleReplay> replays = lomResponse.getData();
                  createReplayList(replays);
                }
                else if (status == 2)
                {
                  back();
                  callback.onCallback(true);
                }
                // 继续等待对战情况公布
                else
                {
                  // Resetting the same handler waits another three seconds before asking again, so
                  // it keeps retrying until the status becomes 0 or 2.
                  pTimerHandler.reset();
                }
              }
              else
              {
                // After the user dismisses the network error, the retry timer is re-armed instead
                // of leaving the scene.
                alertNetworkError(exception, new IParamCallback<Boolean>()
                {

                  @Override
                  public void onCallback(Boolean param)
                  {
                    pTimerHandler.reset();
                  }
                });
              }
            }
          });
        }
      });
      // Registered only on the retry path; the success paths never create this handler.
      registerUpdateHandler(replaysTimerHandler);
    }

    // z轴调整
    sortChildren();
  }

  /**
   * Rows are attached in list order, so the first replay is taken as the battle still in progress.
   * Its result is left to the timer, while every older battle's result is applied here. Example:
   * counts 5 and 5 with three replays whose rows 1 and 2 were left wins leave the right side at 3.
   * An empty list adds no rows, starts no timer and leaves the counts unchanged.
   */
  private void createReplayList(List<BattleReplay> replays)
  {
    for (int i = 0; i < replays.size(); i++)
    {
      final BattleReplay replay = replays.get(i);
      IEntity itemRow = this.createRow(replay);
      scrollZone.attachRow(itemRow);

      // 当前战斗情况
      if (i == 0)
      {
        // The marker is shown only while the current battle still has countdown time; it is
        // positioned on the row either way.
        if (replay.getTime() > 0)
        {
          this.fightingSprite.setVisible(true);
        }

        this.fightingSprite.setPosition(itemRow);
        this.scheduleShowNextBattle(scrollZone, replay);
      }
      else
      {
        // A left-player win costs the right side one member, and a right-player win costs the left
        // side one.
        if (replay.isLeftPalyerWin())
        {
          this.rightSideSize--;
        }
        else
        {
          this.leftSideSize--;
        }
      }
    }

    // Written once after the loop, so the top bar shows the totals after all past battles.
    this.leftAmountText.setText(String.valueOf(leftSideSize));
    this.rightAmountText.setText(String.valueOf(rightSideSize));
  }

  /**
   * Builds one clickable row showing both players' names around "VS" and registers it as a touch
   * area. A click fetches the battle's details asynchronously and, on status 0, switches to a
   * PreBattleScene; other statuses are ignored.
   */
  private IEntity createRow(final BattleReplay replay)
  {
    IEntity itemRow =
        entityFactory.createACImageSprite(TextureEnum.COMMON_ITEM_LIST, 0, 0,
            new LomButtonSprite.LomOnClickListener()
            {
              @Override
              public void onClick(Sprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
              {
                LomSoundManager.getInstance().play(SoundEnum.BUTTON_CLICK2);

                WarScene.this.exeAsyncTask(new IAsyncCallback()
                {

                  private LomResponse<BattleReplay> lomResponse;

                  private LomServerCommunicateException exception;

                  @Override
                  public void workToDo()
                  {
                    // 获取此战的详细信息
                    try
                    {
                      // The request runs in workToDo; the exception is stored and handled in
                      // onComplete.
                      lomResponse = WarUtils.getBattle(activity, warId, replay.getId());
                    }
                    catch (LomServerCommunicateException e)
                    {
                      exception = e;
                    }
                  }

                  @Override
                  public void onComplete()
                  {
                    if (exception == null)
                    {
                      if (lomResponse.getStatus() == 0)
                      {
                        final BattleReplay replayDetails = lomResponse.getData();

                        if (replay.getTime() > 0)
                        {
                          // For the current battle this replay is the same object the timer counts
                          // down, so skipping is blocked while its countdown is still running.
                          replayDetails.getBattleResult().setCanSkip(false);
                        }

                        // 跳入前战斗场景
                        ResourceManager.getInstance().setCurrentScene(null, new ICreateSceneCallback<BaseScene>()
                        {
                          @Override
                          public BaseScene onCallback()
                              throws LomServerCommunicateException
                          {
                            try
                            {
                              return new PreBattleScene(activity, replayDetails, null);
                            }
                            catch (IOException e)
                            {
                              // The scene-creation callback only allows
                              // LomServerCommunicateException, so the IOException from
                              // PreBattleScene is wrapped.
                              throw new RuntimeException(e);
                            }
                          }
                        });
                      }
                    }
                    else
                    {
                      alertNetworkError(exception);
                    }
                  }
                });
              }
            });

    // 双方名字和待战关系
    Text leftNameText = new LomText(150, 42.5f, replay.getLeftPlayer().getName(), nameFont);
    itemRow.attachChild(leftNameText);

    Text vsText = new LomText(312.5f, 42.5f, "VS", nameFont);
    itemRow.attachChild(vsText);

    Text rightNameText = new LomText(475, 42.5f, replay.getRightPlayer().getName(), nameFont);
    itemRow.attachChild(rightNameText);

    // Each new row is registered, including rows added later by showNextBattle.
    this.registerTouchArea(itemRow);

    return itemRow;
  }

  /**
   * Handler of the battle currently being followed; scheduleShowNextBattle replaces it and
   * unregisters the old one.
   */
  private TimerHandler timerHandler;

  /**
   * Starts a one-second ticking timer for currentReplay after queueing removal of the previous
   * timer. Each tick lowers the replay's time by one. When the time reaches zero, the timer
   * applies the result once, updates the counts and asks the server for the following battle.
   */
  private void scheduleShowNextBattle(final ScrollZone scrollZone, final BattleReplay currentReplay)
  {
    // 先分配当前定时器，并停止之前的定时器
    final TimerHandler lastTimerHandler = timerHandler;

    if (lastTimerHandler != null)
    {
      // The removal is posted to the update thread instead of being done inline, because this
      // method can be reached from an async task's completion.
      activity.runOnUpdateThreadNonNested(new Runnable()
      {
        @Override
        public void run()
        {
          WarScene.this.unregisterUpdateHandler(lastTimerHandler);
        }
      });
    }

    // 播播看下一场战斗
    timerHandler = new TimerHandler(1, new ITimerCallback()
    {
      private boolean resultApplied;

      @Override
      public void onTimePassed(final TimerHandler pTimerHandler)
      {
        // 等待的倒计时
        if (currentReplay.getTime() > 0)
        {
          // Countdown is in whole seconds: a time of 2 gives two decrementing ticks, and the third
          // tick, two seconds later, ends the battle.
          currentReplay.setTime(currentReplay.getTime() - 1);
          pTimerHandler.reset();
        }
        else
        {
          // The current battle's result is applied only when its countdown ends, which is why
          // createReplayList skips the first row; a timer re-armed to wait for the next battle
          // applies it no more.
          if (!resultApplied && currentReplay.isLeftPalyerWin())
          {
            WarScene.this.rightSideSize--;
          }
          else if (!resultApplied)
          {
            WarScene.this.leftSideSize--;
          }
          resultApplied = true;

          // Refreshed on every zero-time tick, including re-armed ones whose result was already
          // applied.
          WarScene.this.leftAmountText.setText(String.valueOf(leftSideSize));
          WarScene.this.rightAmountText.setText(String.valueOf(rightSideSize));

          WarScene.this.fightingSprite.setVisible(false);

          // On status 0 the new timer takes over and this one is not reset. On status 1 the war is
          // over and this timer stops. On status 2 the countdown restarts.
          WarScene.this.exeAsyncTask(new IAsyncCallback()
          {
            private LomResponse<BattleReplay> lomResponse;

            private LomServerCommunicateException exception;

            @Override
            public void workToDo()
            {
              try
              {
                lomResponse = WarUtils.nextBattle(activity, warId, currentReplay.getId());
              }
              catch (LomServerCommunicateException e)
              {
                exception = e;
              }
            }

            @Override
            public void onComplete()
            {
              if (exception == null)
              {
                int status = lomResponse.getStatus();

                // 有新的对战情况
                if (status == 0)
                {
                  // showNextBattle schedules a new timer, which unregisters this one.
                  WarScene.this.showNextBattle(scrollZone, lomResponse.getData());
                }
                // 战争结束
                else if (status == 1)
                {
                  // The winner is the guild on the side of the last battle's winner; the text is
                  // added to the left bar and the main playlist resumes.
                  WarScene.this.fightingSprite.setVisible(false);

                  // 胜利公会
                  Guild guild =
                      currentReplay.isLeftPalyerWin() ? WarScene.this.leftSideGuild : WarScene.this.rightSideGuild;
                  TextOptions winnerTextOptions = new TextOptions(AutoWrap.LETTERS, 200, HorizontalAlign.LEFT);

                  Text winnerText =
                      new LomText(WarScene.this.leftbarSprite.getWidth() * 0.5f, 40, String.format(
                          "公会%s取得了战争的最后胜利！", guild.getName()), winnerTextOptions, nameFont);
                  leftAlignEntity(winnerText, 20);
                  topAlignEntity(winnerText, 120);
                  leftbarSprite.attachChild(winnerText);

                  // Switches back from the guild battle playlist started in the constructor.
                  LomMusicPlayListManager.getInstance().stopMusic();
                  LomMusicPlayListManager.getInstance().play(MusicPlayListEnum.MAIN);
                }
                // 继续等待对战情况公布
                else if (status == 2)
                {
                  // The next request is made about 4 seconds later: three countdown ticks, then
                  // the tick that asks again.
                  currentReplay.setTime(3);
                  pTimerHandler.reset();
                }
              }
              else
              {
                // After the error dialog is dismissed, the timer is reset with time still zero, so
                // the request is retried one second later without applying the result again.
                alertNetworkError(exception, new IParamCallback<Boolean>()
                {
                  @Override
                  public void onCallback(Boolean param)
                  {
                    pTimerHandler.reset();
                  }
                });
              }
            }
          });
        }
      }
    });
    // Registered right away; the previous handler is only removed once the queued update-thread
    // runnable runs.
    registerUpdateHandler(timerHandler);
  }

  /**
   * The timer is scheduled before the row exists, while the row is inserted later on the update
   * thread. The marker is made visible and moved only once the scroll zone reports that the row
   * has been added.
   */
  private void showNextBattle(final ScrollZone scrollZone, final BattleReplay replay)
  {
    this.scheduleShowNextBattle(scrollZone, replay);
    final IEntity itemRow = this.createRow(replay);

    // Inserting at the front goes through the update thread so the scroll zone's children are
    // changed on that thread.
    activity.runOnUpdateThreadNonNested(new Runnable()
    {
      @Override
      public void run()
      {
        scrollZone.addFirst(itemRow, new ICallback()
        {
          @Override
          public void onCallback()
          {
            // Shown without checking the replay's time, unlike the initial list where it is shown
            // only when the time is above zero.
            WarScene.this.fightingSprite.setVisible(true);
            WarScene.this.fightingSprite.setPosition(itemRow);
          }
        });
      }
    });
  }

  /**
   * Builds the in-progress marker: a pulse that shrinks to half size and half alpha over 0.35
   * seconds, then grows back over 0.35 seconds, looping forever (a 0.7-second cycle).
   */
  private Sprite createFightingSprite()
  {
    final Sprite fightingSprite = createACImageSprite(TextureEnum.COMMON_ATK_ICON, 312.5f, 42.5f);

    // Scale and alpha run in parallel with matching durations, so size and transparency change in
    // step.
    final IEntityModifier zoomOutModifier = new ScaleModifier(0.35f, 1.0f, 0.5f);
    final IEntityModifier alphaDecreaseModifier = new AlphaModifier(0.35f, 1.0f, 0.5f);

    final IEntityModifier outPararellModifier = new ParallelEntityModifier(zoomOutModifier, alphaDecreaseModifier);

    final IEntityModifier zoomInModifier = new ScaleModifier(0.35f, 0.5f, 1.0f);
    final IEntityModifier alphaIncreaseModifier = new AlphaModifier(0.35f, 0.5f, 1.0f);

    final IEntityModifier inPararellModifier = new ParallelEntityModifier(zoomInModifier, alphaIncreaseModifier);

    final IEntityModifier sequenceModifier = new SequenceEntityModifier(outPararellModifier, inPararellModifier);

    final IEntityModifier modifier = new LoopEntityModifier(sequenceModifier);

    fightingSprite.registerEntityModifier(modifier);
    fightingSprite.setVisible(false);
    // Attached to the scroll zone rather than the scene so it moves with the rows; it starts
    // hidden until a current battle is known.
    scrollZone.attachChild(fightingSprite);

    return fightingSprite;
  }

  /**
   * Returning false keeps the hardware back key from leaving; the back button and a status-2
   * response are the exits.
   */
  @Override
  public boolean sceneBack()
  {
    // 禁止返回
    return false;
  }
}
