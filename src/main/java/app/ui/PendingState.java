/*
 * Tracks a three-step flag: start marks it started, complete moves it to done only from started,
 * and reset or clear return it to idle.
 */
package app.ui;

public class PendingState {
    private int state =0; // 0 = idle, 1 = started, 2 = done

    public boolean isDone() {
        return state == 2;
    }
    public void complete() {
        if (state==1) state=2;
    }
    public void start() {
        state=1;
    }
    public void reset() {
        state = 0;
    }

    public void clear() {
        reset();
    }
}
