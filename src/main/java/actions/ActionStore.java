package actions;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The client-action entries of the chat cards, kept for the life of the process: a list of
 * single-entry tables, message id to ActionEntry. Null until the first entry is saved.
 */
public final class ActionStore {

    private static ArrayList<Hashtable> entries;

    private ActionStore() {}

    public static synchronized ArrayList<Hashtable> getEntries() {
        return entries;
    }

    public static synchronized void saveEntries(ArrayList<Hashtable> list) {
        entries = list;
    }

    public static ArrayList<Hashtable> getActions() {
        return getEntries();
    }

    public static void setActions(ArrayList<Hashtable> list) {
        saveEntries(list);
    }

    public static void saveActions(ArrayList<Hashtable> list) {
        saveEntries(list);
    }

    public static void save(ArrayList<Hashtable> list) {
        saveEntries(list);
    }
}
