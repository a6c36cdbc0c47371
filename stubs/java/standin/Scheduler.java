// Stand-in for the server's task scheduler: sync tasks run on server ticks, which the console
// advances with "tick N"; async tasks run on one worker thread.
package standin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class Scheduler implements BukkitScheduler {
    private final PrintStream out;
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Async worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int lastId;

    Scheduler(PrintStream out) {
        this.out = out;
    }

    private final class Task implements BukkitTask {
        private final int id = ++lastId;
        private final Plugin plugin;
        private final Consumer<? super BukkitTask> body;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        Task(Plugin plugin, Consumer<? super BukkitTask> body, long delay, long period) {
            this.plugin = plugin;
            this.body = body;
            this.period = period;
            this.nextRun = currentTick + Math.max(0, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        void run() {
            try {
                body.accept(this);
            } catch (Throwable e) {
                out.println("[server] Task #" + id + " for " + plugin.getName() + " generated an exception");
                e.printStackTrace(out);
            }
        }
    }

    private synchronized Task add(Plugin plugin, Consumer<? super BukkitTask> body, long delay, long period) {
        Task task = new Task(plugin, body, delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // Unlike the Bukkit scheduler, this stub does not check that the plug-in is enabled;
        // Bukkit throws IllegalPluginAccessException when a disabled plug-in schedules a task.
        return add(plugin, t -> task.run(), delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of 0 makes a one-shot task in this stub, while the Bukkit scheduler turns a
        // period of 0 into 1 and so repeats every tick.
        return add(plugin, t -> task.run(), delay, period);
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        add(plugin, task, delay, period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task asyncTask = new Task(plugin, t -> task.run(), 0, 0);
        async.execute(() -> {
            if (!asyncTask.cancelled) {
                asyncTask.run();
            }
        });
        return asyncTask;
    }

    /** One server tick: every sync task that is due runs; a timer is then due again after its period. */
    void tick() {
        currentTick++;
        List<Task> due;
        synchronized (this) {
            due = new ArrayList<>(tasks);
        }
        for (Task task : due) {
            if (task.cancelled || task.nextRun > currentTick) {
                continue;
            }
            task.run();
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                task.cancelled = true;
            }
        }
        synchronized (this) {
            tasks.removeIf(task -> task.cancelled);
        }
    }

    synchronized void cancelTasks(Plugin plugin) {
        // Only sync tasks are listed, so a pending async task of the plug-in still runs here,
        // unlike Bukkit, where cancelTasks also cancels async tasks.
        tasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
    }

    /** Waits until the async tasks handed in so far have finished. */
    void awaitAsync() {
        try {
            async.submit(() -> { }).get(30, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | java.util.concurrent.TimeoutException e) {
            out.println("[server] async tasks did not finish: " + e);
        }
    }

    void shutdown() {
        awaitAsync();
        async.shutdown();
    }
}
