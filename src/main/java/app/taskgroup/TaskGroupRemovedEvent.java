package app.taskgroup;

/**
 * A task group was removed; carries its id.
 */
public class TaskGroupRemovedEvent {
    private final String id;

    public TaskGroupRemovedEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
