/*
 * Draws a horizontal gauge from two sprites and a text. show() sizes the stick to the value's
 * share of stickWidth, keeps the stick's left end fixed, and places the right-end cap just after
 * it. setValue either draws the new value at once or registers a StickModifier, which calls show()
 * every frame with values between the old value and the new one. Changing fullValue does not
 * redraw the gauge; refreshValue does.
 */
package com.symenix.entity.engine;

import com.symenix.GameActivity;
import com.symenix.constant.FontEnum;
import com.symenix.constant.TextureEnum;
import com.symenix.util.LomFontManager;
import com.symenix.util.TextureFactory;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.SingleValueSpanEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.modifier.IModifier;

/**
 * A stick that shows a value out of a full value, such as the stamina: the stick texture stretched
 * from the left edge to the value's share of its width, the right-end texture after it, and
 * "value/full" over it.
 */
public class CommonStick extends Entity {

	/**
	 * Time a change takes when it is shown moving.
	 */
	private static final float MOVE_DURATION = 0.5f;

	private final Sprite stick;
	private final Sprite stickRight;
	private final float stickWidth;
	private final Text valueText;
	private int fullValue;
	private int value;

	public CommonStick(float pX, float pY, TextureEnum stickEnum, TextureEnum stickRightEnum, GameActivity activity,
			int fullValue) {
		// The entity spans the full stick plus the cap, so the text placed at half of getWidth()
		// sits in the middle of the whole gauge.
		super(pX, pY, stickEnum.getWidth() + stickRightEnum.getWidth(), stickEnum.getHeight());
		ITextureRegion stickRegion = TextureFactory.getInstance().getAssetTextureRegion(stickEnum);
		ITextureRegion stickRightRegion = TextureFactory.getInstance().getAssetTextureRegion(stickRightEnum);
		// The length a full stick reaches; show() scales it by the ratio, and the stick's texture
		// width is not used again.
		stickWidth = stickEnum.getWidth();
		float height = stickEnum.getHeight();
		this.fullValue = fullValue;

		stick = new Sprite(0, height * 0.5f, stickRegion, activity.getVertexBufferObjectManager());
		attachChild(stick);
		stickRight = new Sprite(0, height * 0.5f, stickRightRegion, activity.getVertexBufferObjectManager());
		attachChild(stickRight);
		// Room is reserved for 15 characters, for example "9999999/9999999", and the "value/full"
		// string must stay within that.
		valueText = new Text(getWidth() * 0.5f, height * 0.5f, LomFontManager.getInstance().getFont(FontEnum.Default,
				20), "", 15, activity.getVertexBufferObjectManager());
		attachChild(valueText);
		// Draws 0 of fullValue. value is also 0, so the first animated setValue starts moving from
		// 0.
		show(0);
	}

	public int getFullValue() {
		return fullValue;
	}

	public void setFullValue(int fullValue) {
		// Does not redraw; call refreshValue afterwards to show the new full value.
		this.fullValue = fullValue;
	}

	public void setValue(int value) {
		setValue(value, false);
	}

	/**
	 * With animated, the stick moves from the value shown now to the new one over half a second.
	 */
	public void setValue(int value, boolean animated) {
		// The animation starts from the previous target, not from what an unfinished animation was
		// showing. For example, if the value goes from 0 to 100 animated and then to 50 a moment
		// later, the second move runs from 100 to 50.
		int shownValue = this.value;
		this.value = value;
		// Dropping the running modifier keeps two animations from drawing in turn, and stops an
		// old animation from overwriting a value that was just set directly.
		clearEntityModifiers();
		if (animated) {
			registerEntityModifier(new StickModifier(MOVE_DURATION, shownValue, value));
		} else {
			show(value);
		}
	}

	/**
	 * Shows the value again, as after the full value changed.
	 */
	public void refreshValue() {
		show(value);
	}

	private void show(int shownValue) {
		// A full value of 0 or less shows an empty stick. Otherwise the ratio is clamped to 0..1.
		// For example, stickWidth 200 with 30 of 120 gives 0.25, so length is 50.
		float ratio = fullValue > 0 ? Math.max(0f, Math.min(1f, (float) shownValue / fullValue)) : 0f;
		float length = stickWidth * ratio;
		stick.setWidth(length);
		// Sprite x is its centre, so centring at half the length keeps the left end at 0. In the
		// example above the stick is centred at 25 and the cap at 50 plus half the cap's width.
		stick.setX(length * 0.5f);
		stickRight.setX(length + stickRight.getWidth() * 0.5f);
		// The text shows the raw numbers without clamping, so 150 of 120 shows "150/120" over a
		// full stick.
		valueText.setText(String.format("%d/%d", shownValue, fullValue));
	}

	/**
	 * The modifier base class spreads the value from the start value to the end value over the
	 * duration. Each value is cast to int before show(), so 37.8 draws as 37.
	 */
	private static class StickModifier extends SingleValueSpanEntityModifier {

		StickModifier(float pDuration, float pFromValue, float pToValue) {
			super(pDuration, pFromValue, pToValue);
		}

		private StickModifier(StickModifier modifier) {
			super(modifier);
		}

		@Override
		protected void onSetInitialValue(IEntity pItem, float pValue) {
			((CommonStick) pItem).show((int) pValue);
		}

		@Override
		protected void onSetValue(IEntity pItem, float pPercentageDone, float pValue) {
			((CommonStick) pItem).show((int) pValue);
		}

		/**
		 * The modifier interface requires deepCopy; it copies through the private copy
		 * constructor.
		 */
		@Override
		public StickModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
			return new StickModifier(this);
		}
	}
}
