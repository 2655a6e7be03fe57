package com.symenix.entity;

import com.symenix.constant.SoundEnum;
import com.symenix.constant.TiledTextureEnum;
import com.symenix.scene.BaseScene;
import com.symenix.util.ICallback;
import com.symenix.util.LomSoundManager;
import com.symenix.util.TiledTextureFactory;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

/**
 * 8个方向的主人公
 * 
 */
public class Hero8 extends AnimatedSprite {

	/**每个方向的帧数*/
	private static final int FPD = 8;

	/**每帧的时长(毫秒)*/
	private static final long SPD = 72;

	private boolean stopped;

	private final long[] speed = { SPD, SPD, SPD, SPD, SPD, SPD, SPD, SPD };
	private final long[] standSpeed = { 2 * SPD, 2 * SPD, 2 * SPD, 2 * SPD, 2 * SPD, 2 * SPD, 2 * SPD, 2 * SPD };

	private int currentDirection = 1;

	/**传送光体*/
	private final AnimatedSprite teleportionSprite;

	/**
	 * 创建主人公
	 * 
	 * @param posX
	 *            x坐标
	 * @param posY
	 *            y坐标
	 * @param scene
	 *            所在场景
	 */
	public Hero8(final float posX, final float posY, BaseScene scene) {
		super(posX, posY, TiledTextureFactory.getInstance().getTextureRegion(TiledTextureEnum.HERO8, scene), scene.getVbom());
		AnimatedSprite horseCircle = new AnimatedSprite(100, 45, TiledTextureFactory.getInstance().getTextureRegion(
				TiledTextureEnum.HORSE_CIRCLE, scene), scene.getVbom());
		horseCircle.animate(300);
		horseCircle.setZIndex(-1);
		horseCircle.setAlpha(0.9f);
		this.attachChild(horseCircle);

		{//传送体
			ITiledTextureRegion tiledTextureRegion = TiledTextureFactory.getInstance().getTextureRegion(TiledTextureEnum.TELEPORTION,
					scene);
			this.teleportionSprite = new AnimatedSprite(this.getWidth() * 0.5f, this.getHeight() * 0.5f, tiledTextureRegion,
					scene.getVbom());
			this.teleportionSprite.setCullingEnabled(true);
			this.teleportionSprite.setZIndex(10);
			this.teleportionSprite.setVisible(false);
			this.attachChild(this.teleportionSprite);
		}
		this.sortChildren();
	}

	/**
	 * 在运动过程中<br>
	 * 显示走到那点的时候走向下一个点的图片，这样走路才能对应所在的点.
	 * 
	 * @param path
	 *            移动的路径
	 * @param waypointIndex
	 *            当前移动到的索引.
	 */
	public void onGoing(PathModifier.Path path, int waypointIndex) {
		float[] xs = path.getCoordinatesX();
		float[] ys = path.getCoordinatesY();

		final float x1 = xs[waypointIndex];
		final float y1 = ys[waypointIndex];
		final float x2 = xs[waypointIndex + 1];
		final float y2 = ys[waypointIndex + 1];

		int changeDirection = -1;

		// 根据当前点与下一个点的相对位置确定方向
		if (x1 == x2 && y1 > y2) {
			changeDirection = 0;
		} else if (x1 > x2 && y1 > y2) {
			changeDirection = 1;
		} else if (x1 > x2 && y1 == y2) {
			changeDirection = 2;
		} else if (x1 > x2 && y1 < y2) {
			changeDirection = 3;
		} else if (x1 == x2 && y1 < y2) {
			changeDirection = 4;
		} else if (x1 < x2 && y1 < y2) {
			changeDirection = 5;
		} else if (x1 < x2 && y1 == y2) {
			changeDirection = 6;
		} else if (x1 < x2 && y1 > y2) {
			changeDirection = 7;
		}
		if (changeDirection != currentDirection || this.isStopped()) {
			currentDirection = changeDirection;
			this.animate(speed, currentDirection * FPD, currentDirection * FPD + FPD - 1, true);
		}
		this.setStopped(false);
	}

	/**
	 * 设置当前为站立状态
	 */
	public void stop() {
		this.animate(standSpeed, (currentDirection + FPD) * FPD, (currentDirection + FPD) * FPD + FPD - 1, true);
		this.setStopped(true);
	}

	/**
	 * 将主人公设置为透明
	 * 
	 * @param pAlpha
	 *            透明度
	 */
	@Override
	public void setAlpha(float pAlpha) {
		super.setAlpha(0);
		for (int i = 0; i < this.getChildCount(); i++) {
			IEntity child = this.getChildByIndex(i);
			if (child != this.teleportionSprite) {
				child.setAlpha(pAlpha);
			}
		}
	}

	/**
	 * 传送到某个地点
	 * 
	 * @param iCallback
	 *            回调类
	 */
	public void teleport(final ICallback iCallback) {
		this.registerEntityModifier(new AlphaModifier(1.5f, 1.0f, 0.0f));
		this.teleportionSprite.setVisible(true);
		this.teleportionSprite.animate(100, false, new IAnimationListener() {
			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
				LomSoundManager.getInstance().play(SoundEnum.TELEPORT);
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				if (iCallback != null) {
					iCallback.onCallback();
				}
			}
		});
	}

	/**
	 * 判断是否停止
	 * 
	 * @return true:是，false:否
	 */
	public boolean isStopped() {
		return stopped;
	}

	/**
	 * 当前主人公是否停止移动
	 * 
	 * @param stoped
	 *            是否停止
	 */
	public void setStopped(boolean stoped) {
		this.stopped = stoped;
	}

}
