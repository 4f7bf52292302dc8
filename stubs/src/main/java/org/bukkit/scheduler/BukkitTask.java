// Stand-in for the Bukkit API (no registry reached here serves it): a scheduled task: what it runs, when next, and every how
// many ticks (0: once).
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable work;
    final boolean async;
    final long period;
    long next;
    private volatile boolean cancelled;

    BukkitTask(Runnable work, boolean async, long next, long period) {
        this.work = work;
        this.async = async;
        this.next = next;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
