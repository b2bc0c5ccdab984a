/*
 * Splits Task.entries into open and handed-in ids with one shared scan, and returns a task's
 * reward text with null turned into an empty string.
 */
package unnamed;

/**
 * The two task lists of the task screens (ShopScreen.buildTaskRows and loadTaskList), taken from
 * the task records in Task.entries.
 */
public final class TaskLists {

    /** Ids of the tasks taken and not yet handed in: state 1, or 99 once the target is reached. */
    public static int[] getTaskIds() {
        return collect(true);
    }

    /** Ids of the tasks already handed in: any state other than 0, 1 and 99. */
    public static int[] getExtraTaskIds() {
        return collect(false);
    }

    /** The reward line of task id, shown under "任务奖励". */
    public static String getTaskDescription(int id) {
        String reward = Task.entries[id].reward;
        return reward == null ? "" : reward;
    }

    private static int[] collect(boolean current) {
        Task[] tasks = Task.entries;
        // A null table gives empty arrays instead of an exception.
        int n = tasks == null ? 0 : tasks.length;
        // Sized for the worst case, then trimmed by the copy at the end so the caller gets exactly
        // count ids.
        int[] ids = new int[n];
        int count = 0;
        for (int i = 0; i < n; i++) {
            // Null records and state 0 go into neither list. For example, states {0, 1, 100, 99}
            // give open ids {1, 3} and handed-in id {2}.
            if (tasks[i] == null || tasks[i].state == 0) {
                continue;
            }
            boolean open = tasks[i].state == 1 || tasks[i].state == 99;
            if (open == current) {
                ids[count++] = i;
            }
        }
        int[] result = new int[count];
        System.arraycopy(ids, 0, result, 0, count);
        return result;
    }
}
