// Stand-in for the Paper API (see README): tasks run on the server's ticks, which tick() advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        private final Runnable run;
        private final long period;
        private long due;

        private Task(Runnable run, long due, long period) {
            this.run = run;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, 0);
    }

    /** Runs the task after the delay (at least the next tick), then every period ticks when the period is above 0. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // No BukkitTask is returned, so a task cannot be cancelled, and a period of 0 runs only
        // once here.
        tasks.add(new Task(task, currentTick + Math.max(1, delay), period));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.due > currentTick) continue;
                task.run.run();
                if (task.period > 0) task.due += task.period;
                else tasks.remove(task);
            }
        }
    }
}
