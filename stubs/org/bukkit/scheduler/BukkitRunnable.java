/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Runs on the server's tick counter, which the server advances 20 times a second. */
public abstract class BukkitRunnable implements Runnable, BukkitTask {
    private long nextRunTick;
    private long periodTicks;
    private boolean cancelled;

    public BukkitTask runTaskLater(JavaPlugin plugin, long delayTicks) {
        return runTaskTimer(plugin, delayTicks, 0);
    }

    /** A period of 0 or less runs the task once. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, long delayTicks, long periodTicks) {
        this.nextRunTick = Bukkit.getCurrentTick() + Math.max(1, delayTicks);
        // Bukkit repeats a period of 0 every tick; this stub runs it once.
        this.periodTicks = periodTicks;
        Bukkit.schedule(this);
        return this;
    }

    /** Called by the server on each tick; runs the task when it is due. */
    public void runIfDue(long tick) {
        if (cancelled || tick < nextRunTick) {
            return;
        }
        if (periodTicks > 0) {
            nextRunTick = tick + periodTicks;
        } else {
            cancelled = true;
        }
        run();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
