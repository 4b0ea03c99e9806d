package com.lanvaro.tool.tools;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Finds the app on top from the usage events, which needs usage access.
 */
public class RunningTaskUtil {

    /**
     * How far back each query looks for the last app that came to the front.
     */
    private static final long QUERY_WINDOW = 60 * 1000L;

    private final UsageStatsManager usageStatsManager;
    private ComponentName topComponent;

    public RunningTaskUtil(Context context) {
        usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Until an event says otherwise, this app is on top.
        topComponent = new ComponentName(context.getPackageName(), "");
    }

    /**
     * The last app moved to the front, or the one found before when no new event came. Never null.
     */
    public ComponentName getTopRunningTasks() {
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(now - QUERY_WINDOW, now + 1);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                String className = event.getClassName();
                topComponent = new ComponentName(event.getPackageName(), className == null ? "" : className);
            }
        }
        return topComponent;
    }
}
