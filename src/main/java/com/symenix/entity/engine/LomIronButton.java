/*
 * Turns a sprite into a clickable button that shows a pressed overlay while a touch is held on it.
 * onAreaTouched drives a two-state machine through changeState, which flips the overlay's
 * visibility. It fires the click listener only on a release that follows a press. The enabled flag
 * and the optional predicate gate all of this: when either rejects the touch, the event is left
 * unconsumed.
 */
package com.symenix.entity.engine;

import com.google.common.base.Predicate;
import com.symenix.constant.TextureEnum;
import com.symenix.entity.engine.LomButtonSprite.LomOnClickListener;
import com.symenix.entity.engine.LomButtonSprite.State;
import com.symenix.scene.BaseScene;
import com.symenix.util.EntityFactory;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;

public class LomIronButton extends Sprite {
    private State state = State.NORMAL;
    private LomOnClickListener mOnClickListener;
    private Predicate<Sprite> predicate;
    private boolean enabled = true;

    private final Sprite pressedSprite;

    public LomIronButton(float pX, float pY, ITextureRegion pTextureRegion, BaseScene scene) {
        super(pX, pY, pTextureRegion, scene.getVbom());

        // The overlay is a child, so half the width and height puts its center on the button's
        // center; it starts hidden, matching the NORMAL state.
        pressedSprite = EntityFactory.getInstance().createACImageSprite(TextureEnum.COMMON_PRESSED_BUTTON,
                getWidth() * .5f, getHeight() * .5f);
        pressedSprite.setVisible(false);
        attachChild(pressedSprite);
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        boolean handle = false;
        // A null predicate lets every touch through; returning false lets the engine offer the
        // touch to other areas.
        if (enabled && (predicate == null || predicate.apply(this))) {

            if (pSceneTouchEvent.isActionDown()) {
                // set state to pressed
                changeState(State.PRESSED);
            } else if (pSceneTouchEvent.isActionCancel()
                    || !this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                // set state to normal
                changeState(State.NORMAL);
            } else if (pSceneTouchEvent.isActionUp() && state == State.PRESSED) {
                // set state to normal, and do click
                changeState(State.NORMAL);
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            }
            handle = true;
        }
        return handle;
    }

    private void changeState(State pState) {
        // Repeated events with the same state, such as moves inside the button, leave the overlay
        // untouched.
        if (pState != this.state) {
            switch (pState) {
            case NORMAL:
                // set state to normal
                pressedSprite.setVisible(false);
                break;
            case PRESSED:
                // set state to pressed
                pressedSprite.setVisible(true);
                break;
            default:
                pressedSprite.setVisible(false);
                break;
            }
            this.state = pState;
        }
    }

    public void setOnClickListener(LomOnClickListener pOnClickListener) {
        mOnClickListener = pOnClickListener;
    }

    public Predicate<Sprite> getPredicate() {
        return predicate;
    }

    public void setPredicate(Predicate<Sprite> predicate) {
        this.predicate = predicate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
        }
    }

}
