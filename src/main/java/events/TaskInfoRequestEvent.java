package events;

/**
 * A task changed on the server; its details are to be fetched.
 */
public class TaskInfoRequestEvent {
    private final String taskId;

    public TaskInfoRequestEvent(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
