package app.calllog2;

import java.util.List;

/**
 * Access to the PinnedCallLogs table of pinned contact ids; PinnedCallLogDaoImpl holds the SQL.
 */
public interface PinnedCallLogDao {

    List<String> getAllPinnedIds();

    void clear();
}
