package app.calllog2;

import com.pelberen.sdk.models.CallLog;

import java.util.List;

/**
 * Access to the CallLog table; CallLogDaoImpl holds the SQL.
 */
public interface CallLogDao {

    long insert(CallLog callLog);

    void insertAll(List<? extends CallLog> callLogs);

    /** Deletes the row with the lowest id when the table holds more than maxCount rows. */
    void deleteOldest(int maxCount);

    void updateAll(List<? extends CallLog> callLogs);

    int update(CallLog callLog);

    void updateDuration(String callLogId, long duration);

    void deleteAll();

    void deleteByAddress(String address);

    List<CallLog> getAll();
}
