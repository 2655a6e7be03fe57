/*
 * Builds a frame that stretches vertically: a bottom image, enough repeated center images, then a
 * top image, stacked upward from y 0. The requested height is rounded up to a whole number of
 * center tiles. The constructor and getFrameHeight apply the same rule, so the entity's size
 * matches the stacked sprites.
 */
package com.symenix.entity.engine.gear;

import com.symenix.constant.TextureEnum;
import com.symenix.scene.BaseScene;
import com.symenix.util.EntityFactory;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;

public class GearDetailsFrame extends Entity {

    protected final EntityFactory etFactory = EntityFactory.getInstance();

    protected final BaseScene scene;

    public GearDetailsFrame(float x, float y, float height, BaseScene scene) {
        // getFrameHeight is static because it runs inside the super call, before the instance
        // exists.
        super(x, y, TextureEnum.GEAR_DETAILS_FRAME_TOP.getWidth(),
                getFrameHeight(height));
        this.scene = scene;

        TextureEnum top = TextureEnum.GEAR_DETAILS_FRAME_TOP;
        TextureEnum center = TextureEnum.GEAR_DETAILS_FRAME_CENTER;
        TextureEnum bottom = TextureEnum.GEAR_DETAILS_FRAME_BOTTOM;

        Sprite bottomSprite = etFactory
                .createALBImageSprite(bottom, 0, 0);
        attachChild(bottomSprite);

        float topHeight = top.getHeight();
        float centerHeight = center.getHeight();
        float bottomHeight = bottom.getHeight();
        float currentTop = bottomHeight;

        if (height > topHeight + bottomHeight) {
            float heightDiff = height - topHeight - bottomHeight;

            // Example, with top and bottom each 20 high and center 30: height 100 gives 60 / 30 =
            // 2 tiles, and height 101 gives ceil(61 / 30) = 3 tiles. A height at or below top plus
            // bottom gets no center tile.
            double size = Math.ceil(heightDiff / centerHeight);
            for (int i = 0; i < size; i++) {
                Sprite centerSprite = etFactory.createALBImageSprite(center,
                        0, currentTop);
                this.attachChild(centerSprite);
                currentTop += centerHeight;
            }
        }

        Sprite topSprite = etFactory.createALBImageSprite(top,
                0, currentTop);
        this.attachChild(topSprite);
    }

    private static float getFrameHeight(float height) {
        float topHeight = TextureEnum.GEAR_DETAILS_FRAME_TOP.getHeight();
        float bottomHeight = TextureEnum.GEAR_DETAILS_FRAME_BOTTOM.getHeight();

        float frameHeight;
        // Never smaller than top plus bottom; in the example above, height 101 gives 20 + 20 + 90
        // = 130.
        if (height <= topHeight + bottomHeight) {
            frameHeight = topHeight + bottomHeight;
        } else {
            float heightDiff = height - topHeight - bottomHeight;
            float centerHeight = TextureEnum.GEAR_DETAILS_FRAME_CENTER
                    .getHeight();
            double size = Math.ceil(heightDiff / centerHeight);

            frameHeight = (float) (topHeight + bottomHeight + centerHeight
                    * size);
        }

        return frameHeight;
    }

}
