/*
 * Runs a one-second repeating AndEngine timer on the activity's engine and counts down registered
 * listeners, calling each one once when its count runs out. prepare must be called with the
 * activity first, since the timer is created and registered there. registerTimeupListener and
 * unregisterTimeupListener edit the shared listener map that the timer walks on each tick.
 */
package com.symenix.util;

import com.symenix.GameActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;

/**
 * 时钟管理类。使用单例模式。
 */
public class TimerManager
{
    private static TimerManager INSTANCE;
    private GameActivity activity;
    /**
     * Maps each listener to the seconds still left; a listener appears at most once, so
     * registering it again replaces its count.
     */
    private final Map<OnTimeupListener, Integer> registeredListeners = new HashMap<OnTimeupListener, Integer>();

    private TimerManager()
    {
    }

    public void prepare(GameActivity activity) throws IOException
    {
        this.activity = activity;
        // 建立计时器
        initTimer();
    }

    public static TimerManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new TimerManager();
        }
        return INSTANCE;
    }

    /**
     * 初始化计时器。
     */
    private void initTimer()
    {
        // Interval of 1 second; the reset at the end of the callback makes the handler fire again
        // every second while the engine runs.
        final TimerHandler timerHandler = new TimerHandler(1, new ITimerCallback()
        {
            @Override
            public void onTimePassed(final TimerHandler timerHandler)
            {
                // 检查listener的倒数秒数，如果小于等于零则执行并删除
                Iterator<Map.Entry<OnTimeupListener, Integer>> it = registeredListeners.entrySet()
                        .iterator();
                while (it.hasNext())
                {
                    Map.Entry<OnTimeupListener, Integer> entry = it.next();
                    // A count of 2 becomes 1 on the first tick and 0 on the second, and the
                    // listener fires on the third tick; a count of 0 fires on the first tick.
                    if (entry.getValue() <= 0)
                    {
                        // The entry is removed before the callback, so each registration fires
                        // exactly once.
                        OnTimeupListener listener = entry.getKey();
                        // 执行并删除
                        it.remove();
                        listener.onTimeup();
                    }
                    else
                    {
                        // 减一秒
                        entry.setValue(entry.getValue() - 1);
                    }
                }

                // 重新时间
                timerHandler.reset();
            }
        });
        activity.getEngine().registerUpdateHandler(timerHandler);
    }

    /**
     * 在同Scene中，不能注册多个同类型的MusicTimeupListener或SoundTimeupListener，否则之前注册的listener会被错误的删除。
     */
    public void unregisterTimeupListener(boolean isMusicTimeupListener)
    {
        Iterator<Map.Entry<OnTimeupListener, Integer>> it = registeredListeners.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<OnTimeupListener, Integer> entry = it.next();
            // When true, every music listener is removed, otherwise every non-music listener,
            // whichever scene registered it.
            if (isMusicTimeupListener)
            {
                if (entry.getKey().isMusicTimeupListener())
                {
                    it.remove();
                }
            }
            else
            {
                if (!entry.getKey().isMusicTimeupListener())
                {
                    it.remove();
                }
            }
        }
    }

    /**
     * 注册倒数计时的监听器。
     * 
     * @param seconds 时长，秒数。
     */
    public void registerTimeupListener(OnTimeupListener onTimeupListener, int seconds)
    {
        registeredListeners.put(onTimeupListener, seconds);
    }
}
