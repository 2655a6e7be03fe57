/*
 * Extends the engine's surface scroll detector with two fields that callers manage: the scene
 * touch event and a scroll status. The class never reads or updates either field itself. Code that
 * drives the detector must keep them current through the setters, and the status starts as
 * Stopped.
 */
package com.symenix.input.touch.detector;

import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;

public class LomScrollDetector extends SurfaceScrollDetector {

    /**
     * Stages a caller can record on the detector; nothing in this class moves between them.
     */
    public enum ScrollStatus {
        Stopped, // 停
        Started, // 开始
        Scrolling, // 滚动
        Finished;// 完成
    }

    /**
     * Stays null until setSceneTouchEvent is first called.
     */
    private TouchEvent sceneTouchEvent;
    private ScrollStatus scrollStatus = ScrollStatus.Stopped;


    public LomScrollDetector(float pTriggerScrollMinimumDistance, ScrollDetector.IScrollDetectorListener pScrollDetectorListener) {
        super(pTriggerScrollMinimumDistance, pScrollDetectorListener);
    }

    public LomScrollDetector(ScrollDetector.IScrollDetectorListener pScrollDetectorListener) {
        super(pScrollDetectorListener);
    }

    public TouchEvent getSceneTouchEvent() {
        return sceneTouchEvent;
    }

    public void setSceneTouchEvent(TouchEvent sceneTouchEvent) {
        this.sceneTouchEvent = sceneTouchEvent;
    }

    public ScrollStatus getScrollStatus() {
        return scrollStatus;
    }

    public void setScrollStatus(ScrollStatus scrollStatus) {
        this.scrollStatus = scrollStatus;
    }
}
