/*
 * Calls the current TickListener's onTick on a java.util.Timer thread after delay, then every
 * period milliseconds; start cancels any running timer first, and stop discards it.
 */
package obnonia.qlmobile.tools;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicTimer {

    private Timer timer;
    private TickListener listener;

    public PeriodicTimer() { }

    public void start(long delay, long period) {
        stop();
        this.timer = new Timer();
        timer.schedule(new TickTask(), delay, period);
    }

    public void stop() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = null;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public interface TickListener {
        public void onTick();
    }

    class TickTask extends TimerTask {

        @Override
        public void run() {
            // With no listener set, each tick does nothing and the timer keeps running.
            if (listener != null) {
                listener.onTick();
            }
        }
    }
}
