// Stand-in for the Bukkit API (no registry reached here serves it): counts ticks (20 a second). Each tick first waits
// for the async work handed over so far, then runs the tasks due; a task scheduled with no delay
// runs on the next tick. Async work runs on one other thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final ExecutorService asyncThread = Executors.newSingleThreadExecutor(work -> {
        Thread thread = new Thread(work, "async");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Future<?>> asyncWork = new ArrayList<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, false, 0, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, false, delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, false, delay, period);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask handle = new BukkitTask(task, true, 0, 0);
        submit(handle);
        return handle;
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, true, delay, period);
    }

    /**
     * The plugin argument is ignored, where Bukkit rejects a null or disabled plug-in; a period of
     * 0 or less runs the task once, while Bukkit repeats a period of 0 every tick.
     */
    private synchronized BukkitTask schedule(Runnable work, boolean async, long delay, long period) {
        BukkitTask task = new BukkitTask(work, async, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    private synchronized void submit(BukkitTask task) {
        asyncWork.add(asyncThread.submit(task.work));
    }

    /** Advances one tick. */
    public void tick() {
        Future<?> work;
        while ((work = nextAsyncWork()) != null) {
            try {
                work.get();
            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(BukkitTask::isCancelled);
            for (BukkitTask task : tasks) {
                if (task.next <= currentTick) {
                    due.add(task);
                    task.next += task.period;
                }
            }
            tasks.removeIf(task -> task.period <= 0 && due.contains(task));
        }
        for (BukkitTask task : due) {
            if (task.async) {
                submit(task);
            } else {
                task.work.run();
            }
        }
    }

    private synchronized Future<?> nextAsyncWork() {
        return asyncWork.isEmpty() ? null : asyncWork.remove(0);
    }
}
