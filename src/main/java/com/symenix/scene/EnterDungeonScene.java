/*
 * Builds a modal confirmation dialog over a dimmed backdrop that asks whether to send the leader
 * to the dungeon, and shows a description plus a dungeon-key cost. The constructor stores the
 * quest data and the caller's callback before calling init, since the cost text and the dialog's
 * answer handler both depend on them. When the player answers, the dialog frame's callback passes
 * the answer to the caller and then leaves the scene. updateScene and leaveScene are deliberately
 * empty.
 */
package com.symenix.scene;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.engine.DialogFrame;
import com.symenix.entity.quest.QuestTreasureData;
import com.symenix.util.IParamCallback;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.adt.color.Color;

/**
 * modal scene for player confirming entering the dungeon in the quest screen.
 *
 */
public class EnterDungeonScene extends BaseScene {

    private final QuestTreasureData questTreasureData;
    private final IParamCallback<Boolean> enterTeleporterCallback;

    public EnterDungeonScene(GameActivity gameActivity, QuestTreasureData questTreasureData, IParamCallback<Boolean> enterTeleporterCallback) throws IOException, LomServerCommunicateException {
        super(gameActivity);
        this.questTreasureData = questTreasureData;
        this.enterTeleporterCallback = enterTeleporterCallback;
        // Must run after both fields are assigned because init reads questTreasureData to pick the
        // shown cost.
        init();
    }

    @Override
    protected void init() throws IOException {
        // Full-screen rectangle at 0.3 alpha tints everything behind the dialog; the scene's own
        // background is switched off so this translucent layer is the only backdrop.
        IEntity bgEntity = new Rectangle(cameraCenterX, cameraCenterY, simulatedWidth, simulatedHeight, vbom);
        bgEntity.setColor(Color.BLACK);
        bgEntity.setAlpha(0.3f);
        setBackgroundEnabled(false);
        this.attachChild(bgEntity);

        DialogFrame frame = new DialogFrame(cameraCenterX, cameraCenterY, 650, 400, this);
        frame.bind(this, new IParamCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isConfirmed) {
                // The caller sees the answer first and only then is this modal closed, so the
                // caller handles the choice while the dialog is still the current scene.
                enterTeleporterCallback.onCallback(isConfirmed);
                back();
            }
        });

        Font itemFont = fontFactory.newFont(FontEnum.Default, 30);
        Text itemText = new Text(frame.getWidth() * 0.5f, 315, itemFont, "需要将你的领军人物传送到地牢吗?", vbom);
        itemText.setColor(0xFF330504);
        frame.attachChild(itemText);

        Font descFont = fontFactory.newFont(FontEnum.Default, 26);
        // Letter-level wrapping at 430 keeps the long sentence inside the 650-wide frame.
        TextOptions descTextOptions = new TextOptions(AutoWrap.LETTERS, 430);
        Text descText = new Text(frame.getWidth() * 0.5f, 240, descFont, "光之法师说道：\u201C除非借助时光之石的力量，我的法力每天只可以打开普罗托兰之门一次！\u201D", descTextOptions, vbom);
        descText.setColor(0xFF330504);
        frame.attachChild(descText);

        // The cost row sits at y 140 around the frame centre: label 65 to the left, key icon at
        // the centre scaled to 0.3, amount 60 to the right.
        Text costText = new Text(frame.getWidth() * 0.5f - 65, 140, descFont, "花费：", vbom);
        costText.setColor(0xFF330504);
        frame.attachChild(costText);
        Sprite dungeonKeySprite = this.createACImageSprite(TextureEnum.DUNGEON_KEY, frame.getWidth() * 0.5f, 140);
        dungeonKeySprite.setScale(0.3f);
        frame.attachChild(dungeonKeySprite);
        // Cost is zero keys when the quest marks the dungeon as free, otherwise one key.
        String costAmount = questTreasureData.isDongeonFree() ? "×  0" : "×  1";
        Text costAmountText = new Text(frame.getWidth() * 0.5f + 60, 140, descFont, costAmount, vbom);
        costAmountText.setColor(0xFF330504);
        frame.attachChild(costAmountText);
    }

    @Override
    public void updateScene() {
        // we don't need to dynamically update too much on this scene. just implement this stub method.

    }

    @Override
    public void leaveScene() {
        // do nothing for our modal dialog.
    }

}
