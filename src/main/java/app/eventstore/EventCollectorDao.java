package app.eventstore;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.pelberen.sdk.models.eventCollecting.EventCollectorData;

import java.util.List;

/**
 * The queue of collected events that EventCollectingService keeps until it sends them;
 * EventCollectorDaoImpl is its Room implementation.
 */
@Dao
public interface EventCollectorDao {
    @Insert
    void insert(EventCollectorData event);

    @Query("SELECT * FROM EventCollectorData")
    List<EventCollectorData> getAll();

    @Query("DELETE FROM EventCollectorData")
    void deleteAll();
}
