// Stand-in for the Foxit PDF SDK's com.foxit.sdk.common.Progressive: a task (loading, parsing,
// rendering) that the caller drives with resume(). The stand-in does the whole task on the first
// resume().
package com.foxit.sdk.common;

public class Progressive {
    public static final int ERROR = 0;
    public static final int TO_BE_CONTINUED = 1;
    public static final int FINISHED = 2;

    /** The work of a task; it fails by throwing. */
    public interface Task {
        void run() throws Exception;
    }

    private Task task;
    private int state = TO_BE_CONTINUED;

    public Progressive(Task task) {
        this.task = task;
    }

    /** Runs the task: ERROR (0) when it failed, FINISHED (2) when it is done. */
    public int resume() {
        // This stub's resume never returns TO_BE_CONTINUED, unlike the SDK, where a pause callback
        // can stop a task early and further resume calls finish it.
        if (task != null) {
            try {
                task.run();
                state = FINISHED;
            } catch (Exception e) {
                state = ERROR;
            }
            task = null;
        }
        return state;
    }
}
