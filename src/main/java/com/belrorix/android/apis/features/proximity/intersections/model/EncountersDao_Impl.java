/*
 * Finds moments when a stored location fell inside an Almanac site's time window and close enough
 * to that site, and returns them as Encounters objects. One suspending read joins Locations with
 * Almanac, filters by accuracy, time and distance, orders by location time, and caps the result at
 * 1000 rows. The query statement is acquired before the coroutine runs and released once the
 * cursor is read, so each call builds its own statement.
 */
package com.belrorix.android.apis.features.proximity.intersections.model;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class EncountersDao_Impl implements EncountersDao {
    /**
     * Database used for the single query; the class keeps no other state.
     */
    private final RoomDatabase __db;

    public EncountersDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    /**
     * No column here needs a type converter, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object findEncounters(final double decay, final double upperLim, final double lowerLim,
            final Continuation<? super List<Encounters>> continuation) {
        // Join with no ON is filtered only by WHERE; BETWEEN includes both window ends. Example:
        // decay 10, location accuracy 5, upperLim 0.0001 keeps the pair only if accuracy is under
        // 20 and the latitude gap is under (10+5)*0.0001 = 0.0015; longitude uses lowerLim the
        // same way.
        final String _sql = "SELECT Almanac.almanacId as almanacId, Locations.ts, Locations.lat as incidentLat, Locations.lon as incidentLon, Almanac.lat as siteLat, Almanac.lon as siteLon, Almanac.notes, Almanac.address\n        from Locations join Almanac \n        where Locations.accuracy < (? * 2)\n            and (Locations.ts between Almanac.fromTs and Almanac.toTs)\n            and abs(Locations.lat - Almanac.lat) < (? + Locations.accuracy) * ? \n            and abs(Locations.lon - Almanac.lon) < (? + Locations.accuracy) * ?\n            ORDER BY Locations.ts\n            limit 1000";
        // Five placeholders: decay fills the first, second and fourth, upperLim the third and
        // lowerLim the fifth, so decay is bound three times below.
        final int _argCount = 5;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindDouble(_argIndex, decay);
        _argIndex = 2;
        _statement.bindDouble(_argIndex, decay);
        _argIndex = 3;
        _statement.bindDouble(_argIndex, upperLim);
        _argIndex = 4;
        _statement.bindDouble(_argIndex, decay);
        _argIndex = 5;
        _statement.bindDouble(_argIndex, lowerLim);
        // The false flag below marks a read with no transaction, run through Room's coroutine
        // executor.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Encounters>>() {
            @Override
            public List<Encounters> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Fixed indexes follow the SELECT column order; adding or reordering selected
                    // columns means changing these constants.
                    final int _cursorIndexOfAlmanacId = 0;
                    final int _cursorIndexOfTs = 1;
                    final int _cursorIndexOfIncidentLat = 2;
                    final int _cursorIndexOfIncidentLon = 3;
                    final int _cursorIndexOfLat = 4;
                    final int _cursorIndexOfLon = 5;
                    final int _cursorIndexOfNotes = 6;
                    final int _cursorIndexOfAddress = 7;
                    // Presized to the row count, which is at most 1000 because of the query's
                    // LIMIT.
                    final List<Encounters> _result = new ArrayList<Encounters>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Encounters _item;
                        final String _tmpAlmanacId;
                        // Text columns are checked for NULL so the Kotlin model receives null
                        // rather than a string read from a null cell.
                        if (_cursor.isNull(_cursorIndexOfAlmanacId)) {
                            _tmpAlmanacId = null;
                        } else {
                            _tmpAlmanacId = _cursor.getString(_cursorIndexOfAlmanacId);
                        }
                        final long _tmpTs;
                        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
                        final double _tmpIncidentLat;
                        _tmpIncidentLat = _cursor.getDouble(_cursorIndexOfIncidentLat);
                        final double _tmpIncidentLon;
                        _tmpIncidentLon = _cursor.getDouble(_cursorIndexOfIncidentLon);
                        final double _tmpSiteLat;
                        _tmpSiteLat = _cursor.getDouble(_cursorIndexOfLat);
                        final double _tmpSiteLon;
                        _tmpSiteLon = _cursor.getDouble(_cursorIndexOfLon);
                        final String _tmpNotes;
                        if (_cursor.isNull(_cursorIndexOfNotes)) {
                            _tmpNotes = null;
                        } else {
                            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
                        }
                        final String _tmpAddress;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmpAddress = null;
                        } else {
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        }
                        // Constructor takes site coordinates before incident coordinates, the
                        // reverse of the column order read above.
                        _item = new Encounters(_tmpAlmanacId,_tmpTs,_tmpSiteLat,_tmpSiteLon,_tmpIncidentLat,_tmpIncidentLon,_tmpNotes,_tmpAddress);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Cursor is closed and the statement released even when mapping throws; the
                    // statement must not be reused after release.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
