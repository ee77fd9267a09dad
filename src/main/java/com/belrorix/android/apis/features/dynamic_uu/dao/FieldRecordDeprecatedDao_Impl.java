/*
 * Stores FieldRecordDeprecated objects in a table of the same name through Room and reads them
 * back, mapping each object to 51 columns. The constructor builds three reusable statement helpers
 * over the shared RoomDatabase: an INSERT OR REPLACE adapter, an UPDATE OR ABORT adapter that
 * matches rows on id, and a DELETE for the whole table. The suspending methods wrap their work in
 * a Callable and pass it to CoroutinesRoom.execute, which suspends the caller until the Callable
 * has run and then resumes $completion with its result. Writes run between beginTransaction,
 * setTransactionSuccessful and endTransaction. The two reads share one cursor-to-object mapping,
 * and both write binders share one positional order that has to match the column lists in their
 * SQL.
 */
package com.belrorix.android.apis.features.dynamic_uu.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated;
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated.Converters;
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated.FieldValue;
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements the FieldRecordDeprecatedDao contract against the single RoomDatabase passed to the
 * constructor. All four fields are final and are set once there, so the statement helpers are
 * built once per instance and reused by every call.
 */
public final class FieldRecordDeprecatedDao_Impl implements FieldRecordDeprecatedDao {
  /**
   * Every helper, query and transaction in this class runs against this database, so all
   * statements issued by one method call go through its transaction handling.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT OR REPLACE statement once and reuses it. Its bind() fills all 51
   * placeholders for each entity given to insert or insertAll.
   */
  private final EntityInsertionAdapter<FieldRecordDeprecated> __insertionAdapterOfFieldRecordDeprecated;

  /**
   * Despite the DeletionOrUpdate type name, this helper is only ever given UPDATE SQL. Its handle
   * and handleMultiple methods bind each entity, execute the statement and report how many rows
   * changed.
   */
  private final EntityDeletionOrUpdateAdapter<FieldRecordDeprecated> __updateAdapterOfFieldRecordDeprecated;

  /**
   * Cached DELETE statement for the whole table. Every acquire() has to be paired with a release()
   * so that the statement can be handed out again on the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Only builds the helpers here and runs no SQL. Each helper's createQuery() string is compiled
   * when the statement is first acquired, so a problem with a query shows up on first use rather
   * than at construction.
   */
  public FieldRecordDeprecatedDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFieldRecordDeprecated = new EntityInsertionAdapter<FieldRecordDeprecated>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that when a new row collides with an existing one on a unique or
        // primary-key constraint, SQLite deletes the old row and inserts this one, so re-inserting
        // a stored entity overwrites it instead of failing. The names and ? markers are
        // positional: bind() index 1 goes to templateId and index 51 to fieldValue. Backticks
        // quote names such as order and values, which are SQL keywords.
        return "INSERT OR REPLACE INTO `FieldRecordDeprecated` (`templateId`,`title`,`id`,`type`,`value`,`cols`,`rows`,`order`,`selectedValues`,`values`,`maxlength`,`repeatdirection`,`showinopenmissionclient`,`mandatory`,`readonly`,`pdfFieldName`,`historyItemsCount`,`wspath`,`wsurl`,`ismulti`,`isautocomplete`,`targetControlID`,`filterType`,`wSvalue`,`colspan`,`conditions`,`showinopenmission`,`maxTextLength`,`disable`,`selecte`,`autocompletedatasource`,`searchable`,`wStext`,`showInClient`,`showInReport`,`showInServer`,`xmlNodeName`,`parsedValue`,`sectionHeader`,`isRequired`,`isMobileRequired`,`dataItem`,`extenders`,`assetTypeId`,`updateTime`,`setAsTitlename`,`searchableField`,`previewImageURL`,`controlToCompareTo`,`preventUserReportStatus`,`fieldValue`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Runs once for each entity before the statement executes. Every index from 1 to 51 is set
      // on each run, so nothing bound for the previous entity survives on the reused statement.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final FieldRecordDeprecated entity) {
        // templateId and id (position 3) are bound unconditionally with bindLong, so this adapter
        // never writes NULL into these two columns. The int values widen to long without loss.
        statement.bindLong(1, entity.getTemplateId());
        // Nullable strings all follow one pattern: a Java null becomes SQL NULL, and anything else
        // is bound as text. An empty string is therefore stored as text and stays distinct from
        // NULL.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        statement.bindLong(3, entity.getId());
        if (entity.getType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getType());
        }
        if (entity.getValue() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getValue());
        }
        // cols, rows, order and selectedValues take positions 6 to 9 and are bound as numbers with
        // no null branch, like templateId.
        statement.bindLong(6, entity.getCols());
        statement.bindLong(7, entity.getRows());
        statement.bindLong(8, entity.getOrder());
        statement.bindLong(9, entity.getSelectedValues());
        // Converters.fromValues turns the list of Value objects into a single string. If the
        // converter returns null the column is set to NULL, and Converters.toValues does the
        // reverse when rows are read.
        final String _tmp = Converters.fromValues(entity.getValues());
        if (_tmp == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp);
        }
        if (entity.getMaxlength() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getMaxlength());
        }
        if (entity.getRepeatdirection() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getRepeatdirection());
        }
        // Nullable Booleans are stored as integers with three states: null becomes NULL, true
        // becomes 1 and false becomes 0. For example, Boolean.FALSE binds 0, and reading 0 back
        // yields false, not null. The getter is called twice, once for the null test and once for
        // the value.
        final Integer _tmp_1 = entity.getShowinopenmissionclient() == null ? null : (entity.getShowinopenmissionclient() ? 1 : 0);
        if (_tmp_1 == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, _tmp_1);
        }
        // mandatory (14) and readonly (15) follow the same three-state integer mapping as position
        // 13.
        final Integer _tmp_2 = entity.getMandatory() == null ? null : (entity.getMandatory() ? 1 : 0);
        if (_tmp_2 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_2);
        }
        final Integer _tmp_3 = entity.getReadonly() == null ? null : (entity.getReadonly() ? 1 : 0);
        if (_tmp_3 == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, _tmp_3);
        }
        // pdfFieldName takes position 16. The next column, historyItemsCount at 17, is the only
        // column between 11 and 50 that is bound with an unconditional bindLong.
        if (entity.getPdfFieldName() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getPdfFieldName());
        }
        statement.bindLong(17, entity.getHistoryItemsCount());
        if (entity.getWspath() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getWspath());
        }
        if (entity.getWsurl() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getWsurl());
        }
        // ismulti (20) and isautocomplete (21) are Boolean columns stored as 1, 0 or NULL.
        final Integer _tmp_4 = entity.getIsmulti() == null ? null : (entity.getIsmulti() ? 1 : 0);
        if (_tmp_4 == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, _tmp_4);
        }
        final Integer _tmp_5 = entity.getIsautocomplete() == null ? null : (entity.getIsautocomplete() ? 1 : 0);
        if (_tmp_5 == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, _tmp_5);
        }
        // Positions 22 through 33 are all nullable text. Note that showinopenmission (27), disable
        // (29) and searchable (32) are strings here, while showinopenmissionclient (13) uses the
        // Boolean mapping, so similar names do not imply the same column type.
        if (entity.getTargetControlID() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getTargetControlID());
        }
        if (entity.getFilterType() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getFilterType());
        }
        if (entity.getWSvalue() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getWSvalue());
        }
        if (entity.getColspan() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getColspan());
        }
        if (entity.getConditions() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getConditions());
        }
        if (entity.getShowinopenmission() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getShowinopenmission());
        }
        if (entity.getMaxTextLength() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getMaxTextLength());
        }
        if (entity.getDisable() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getDisable());
        }
        if (entity.getSelecte() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getSelecte());
        }
        if (entity.getAutocompletedatasource() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getAutocompletedatasource());
        }
        if (entity.getSearchable() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getSearchable());
        }
        if (entity.getWStext() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getWStext());
        }
        // showInClient, showInReport and showInServer occupy positions 34 to 36 and use the
        // integer mapping for Booleans.
        final Integer _tmp_6 = entity.getShowInClient() == null ? null : (entity.getShowInClient() ? 1 : 0);
        if (_tmp_6 == null) {
          statement.bindNull(34);
        } else {
          statement.bindLong(34, _tmp_6);
        }
        final Integer _tmp_7 = entity.getShowInReport() == null ? null : (entity.getShowInReport() ? 1 : 0);
        if (_tmp_7 == null) {
          statement.bindNull(35);
        } else {
          statement.bindLong(35, _tmp_7);
        }
        final Integer _tmp_8 = entity.getShowInServer() == null ? null : (entity.getShowInServer() ? 1 : 0);
        if (_tmp_8 == null) {
          statement.bindNull(36);
        } else {
          statement.bindLong(36, _tmp_8);
        }
        if (entity.getXmlNodeName() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getXmlNodeName());
        }
        if (entity.getParsedValue() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getParsedValue());
        }
        if (entity.getSectionHeader() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getSectionHeader());
        }
        // These two values are read through is-prefixed getters but still go into columns 40 and
        // 41, named isRequired and isMobileRequired in the SQL.
        final Integer _tmp_9 = entity.isRequired() == null ? null : (entity.isRequired() ? 1 : 0);
        if (_tmp_9 == null) {
          statement.bindNull(40);
        } else {
          statement.bindLong(40, _tmp_9);
        }
        final Integer _tmp_10 = entity.isMobileRequired() == null ? null : (entity.isMobileRequired() ? 1 : 0);
        if (_tmp_10 == null) {
          statement.bindNull(41);
        } else {
          statement.bindLong(41, _tmp_10);
        }
        if (entity.getDataItem() == null) {
          statement.bindNull(42);
        } else {
          statement.bindString(42, entity.getDataItem());
        }
        if (entity.getExtenders() == null) {
          statement.bindNull(43);
        } else {
          statement.bindString(43, entity.getExtenders());
        }
        // assetTypeId and updateTime are stored as text, so any ordering or comparison of them in
        // SQL would be by string.
        if (entity.getAssetTypeId() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getAssetTypeId());
        }
        if (entity.getUpdateTime() == null) {
          statement.bindNull(45);
        } else {
          statement.bindString(45, entity.getUpdateTime());
        }
        if (entity.getSetAsTitlename() == null) {
          statement.bindNull(46);
        } else {
          statement.bindString(46, entity.getSetAsTitlename());
        }
        if (entity.getSearchableField() == null) {
          statement.bindNull(47);
        } else {
          statement.bindString(47, entity.getSearchableField());
        }
        if (entity.getPreviewImageURL() == null) {
          statement.bindNull(48);
        } else {
          statement.bindString(48, entity.getPreviewImageURL());
        }
        if (entity.getControlToCompareTo() == null) {
          statement.bindNull(49);
        } else {
          statement.bindString(49, entity.getControlToCompareTo());
        }
        // preventUserReportStatus is the last Boolean and takes position 50.
        final Integer _tmp_11 = entity.getPreventUserReportStatus() == null ? null : (entity.getPreventUserReportStatus() ? 1 : 0);
        if (_tmp_11 == null) {
          statement.bindNull(50);
        } else {
          statement.bindLong(50, _tmp_11);
        }
        // fieldValue (51) goes through Converters.fromFieldValue, and a null result becomes SQL
        // NULL, as with values at 10.
        final String _tmp_12 = Converters.fromFieldValue(entity.getFieldValue());
        if (_tmp_12 == null) {
          statement.bindNull(51);
        } else {
          statement.bindString(51, _tmp_12);
        }
      }
    };
    // For each entity, this adapter executes the statement once and uses the number of changed
    // rows, which handle and handleMultiple report back.
    this.__updateAdapterOfFieldRecordDeprecated = new EntityDeletionOrUpdateAdapter<FieldRecordDeprecated>(__db) {
      @Override
      public String createQuery() {
        // SET writes every column, id included, and WHERE picks rows by the entity's id. Because
        // both use the same value, the id column itself never changes through this statement. OR
        // ABORT stops the statement with an error on a constraint violation; since callers are
        // inside a transaction that then ends without being marked successful, the whole call is
        // rolled back.
        return "UPDATE OR ABORT `FieldRecordDeprecated` SET `templateId` = ?,`title` = ?,`id` = ?,`type` = ?,`value` = ?,`cols` = ?,`rows` = ?,`order` = ?,`selectedValues` = ?,`values` = ?,`maxlength` = ?,`repeatdirection` = ?,`showinopenmissionclient` = ?,`mandatory` = ?,`readonly` = ?,`pdfFieldName` = ?,`historyItemsCount` = ?,`wspath` = ?,`wsurl` = ?,`ismulti` = ?,`isautocomplete` = ?,`targetControlID` = ?,`filterType` = ?,`wSvalue` = ?,`colspan` = ?,`conditions` = ?,`showinopenmission` = ?,`maxTextLength` = ?,`disable` = ?,`selecte` = ?,`autocompletedatasource` = ?,`searchable` = ?,`wStext` = ?,`showInClient` = ?,`showInReport` = ?,`showInServer` = ?,`xmlNodeName` = ?,`parsedValue` = ?,`sectionHeader` = ?,`isRequired` = ?,`isMobileRequired` = ?,`dataItem` = ?,`extenders` = ?,`assetTypeId` = ?,`updateTime` = ?,`setAsTitlename` = ?,`searchableField` = ?,`previewImageURL` = ?,`controlToCompareTo` = ?,`preventUserReportStatus` = ?,`fieldValue` = ? WHERE `id` = ?";
      }

      // Binds positions 1 to 51 in the same way as the insert binder, then adds 52 for the WHERE
      // clause. Adding, removing or reordering a column means changing both binders, both SQL
      // strings and the read mapping together.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final FieldRecordDeprecated entity) {
        statement.bindLong(1, entity.getTemplateId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        // id is bound here as a SET value and again at 52 as the WHERE key. Both come from the
        // same getter, so an update cannot move a row to a different id.
        statement.bindLong(3, entity.getId());
        if (entity.getType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getType());
        }
        if (entity.getValue() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getValue());
        }
        statement.bindLong(6, entity.getCols());
        statement.bindLong(7, entity.getRows());
        statement.bindLong(8, entity.getOrder());
        statement.bindLong(9, entity.getSelectedValues());
        // The values list is converted again for every update, so the stored string is replaced
        // even when the list has not changed.
        final String _tmp = Converters.fromValues(entity.getValues());
        if (_tmp == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp);
        }
        if (entity.getMaxlength() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getMaxlength());
        }
        if (entity.getRepeatdirection() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getRepeatdirection());
        }
        final Integer _tmp_1 = entity.getShowinopenmissionclient() == null ? null : (entity.getShowinopenmissionclient() ? 1 : 0);
        if (_tmp_1 == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, _tmp_1);
        }
        final Integer _tmp_2 = entity.getMandatory() == null ? null : (entity.getMandatory() ? 1 : 0);
        if (_tmp_2 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_2);
        }
        final Integer _tmp_3 = entity.getReadonly() == null ? null : (entity.getReadonly() ? 1 : 0);
        if (_tmp_3 == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, _tmp_3);
        }
        if (entity.getPdfFieldName() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getPdfFieldName());
        }
        // historyItemsCount is rewritten on every update, just like the other primitive columns.
        statement.bindLong(17, entity.getHistoryItemsCount());
        if (entity.getWspath() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getWspath());
        }
        if (entity.getWsurl() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getWsurl());
        }
        final Integer _tmp_4 = entity.getIsmulti() == null ? null : (entity.getIsmulti() ? 1 : 0);
        if (_tmp_4 == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, _tmp_4);
        }
        final Integer _tmp_5 = entity.getIsautocomplete() == null ? null : (entity.getIsautocomplete() ? 1 : 0);
        if (_tmp_5 == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, _tmp_5);
        }
        if (entity.getTargetControlID() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getTargetControlID());
        }
        if (entity.getFilterType() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getFilterType());
        }
        if (entity.getWSvalue() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getWSvalue());
        }
        if (entity.getColspan() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getColspan());
        }
        if (entity.getConditions() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getConditions());
        }
        if (entity.getShowinopenmission() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getShowinopenmission());
        }
        if (entity.getMaxTextLength() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getMaxTextLength());
        }
        if (entity.getDisable() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getDisable());
        }
        if (entity.getSelecte() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getSelecte());
        }
        if (entity.getAutocompletedatasource() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getAutocompletedatasource());
        }
        if (entity.getSearchable() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getSearchable());
        }
        if (entity.getWStext() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getWStext());
        }
        final Integer _tmp_6 = entity.getShowInClient() == null ? null : (entity.getShowInClient() ? 1 : 0);
        if (_tmp_6 == null) {
          statement.bindNull(34);
        } else {
          statement.bindLong(34, _tmp_6);
        }
        final Integer _tmp_7 = entity.getShowInReport() == null ? null : (entity.getShowInReport() ? 1 : 0);
        if (_tmp_7 == null) {
          statement.bindNull(35);
        } else {
          statement.bindLong(35, _tmp_7);
        }
        final Integer _tmp_8 = entity.getShowInServer() == null ? null : (entity.getShowInServer() ? 1 : 0);
        if (_tmp_8 == null) {
          statement.bindNull(36);
        } else {
          statement.bindLong(36, _tmp_8);
        }
        if (entity.getXmlNodeName() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getXmlNodeName());
        }
        if (entity.getParsedValue() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getParsedValue());
        }
        if (entity.getSectionHeader() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getSectionHeader());
        }
        // The Boolean columns are rewritten from the entity's current values. A null in the entity
        // clears the stored 0 or 1 to NULL rather than keeping the old value.
        final Integer _tmp_9 = entity.isRequired() == null ? null : (entity.isRequired() ? 1 : 0);
        if (_tmp_9 == null) {
          statement.bindNull(40);
        } else {
          statement.bindLong(40, _tmp_9);
        }
        final Integer _tmp_10 = entity.isMobileRequired() == null ? null : (entity.isMobileRequired() ? 1 : 0);
        if (_tmp_10 == null) {
          statement.bindNull(41);
        } else {
          statement.bindLong(41, _tmp_10);
        }
        if (entity.getDataItem() == null) {
          statement.bindNull(42);
        } else {
          statement.bindString(42, entity.getDataItem());
        }
        if (entity.getExtenders() == null) {
          statement.bindNull(43);
        } else {
          statement.bindString(43, entity.getExtenders());
        }
        if (entity.getAssetTypeId() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getAssetTypeId());
        }
        if (entity.getUpdateTime() == null) {
          statement.bindNull(45);
        } else {
          statement.bindString(45, entity.getUpdateTime());
        }
        if (entity.getSetAsTitlename() == null) {
          statement.bindNull(46);
        } else {
          statement.bindString(46, entity.getSetAsTitlename());
        }
        if (entity.getSearchableField() == null) {
          statement.bindNull(47);
        } else {
          statement.bindString(47, entity.getSearchableField());
        }
        if (entity.getPreviewImageURL() == null) {
          statement.bindNull(48);
        } else {
          statement.bindString(48, entity.getPreviewImageURL());
        }
        if (entity.getControlToCompareTo() == null) {
          statement.bindNull(49);
        } else {
          statement.bindString(49, entity.getControlToCompareTo());
        }
        final Integer _tmp_11 = entity.getPreventUserReportStatus() == null ? null : (entity.getPreventUserReportStatus() ? 1 : 0);
        if (_tmp_11 == null) {
          statement.bindNull(50);
        } else {
          statement.bindLong(50, _tmp_11);
        }
        // fieldValue is rewritten from the entity, so an entity whose FieldValue converts to null
        // clears this column.
        final String _tmp_12 = Converters.fromFieldValue(entity.getFieldValue());
        if (_tmp_12 == null) {
          statement.bindNull(51);
        } else {
          statement.bindString(51, _tmp_12);
        }
        // Position 52 is the only index past the column list and fills the WHERE placeholder.
        // Without it, the WHERE clause would not be tied to this entity's id.
        statement.bindLong(52, entity.getId());
      }
    };
    // There is no WHERE clause, so executing this statement removes every row in the table. The
    // query takes no arguments, so nothing needs to be bound before each run.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FieldRecordDeprecated";
        return _query;
      }
    };
  }

  /**
   * Returns no classes, because the converters used here are called statically on Converters
   * rather than supplied to the database as instances.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Inserts one entity inside a write transaction. The Callable's result is the row id reported by
   * SQLite for the new row, and CoroutinesRoom.execute delivers it to $completion.
   */
  @Override
  public Object insert(final FieldRecordDeprecated fieldRecord,
      final Continuation<? super Long> $completion) {
    // The true flag marks this block as transactional, so CoroutinesRoom runs it in the database's
    // transaction context instead of on the calling thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The order is begin, mark successful, end. If insertAndReturnId throws,
        // setTransactionSuccessful is skipped, endTransaction in the finally block rolls the
        // insert back, and the exception reaches the suspended caller.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfFieldRecordDeprecated.insertAndReturnId(fieldRecord);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Every entity goes through the one compiled statement inside a single transaction, so either
   * the whole list is stored or, if an exception occurs, none of it. The returned array holds one
   * row id per input entity in list order; an empty list gives an empty array and writes nothing.
   */
  @Override
  public Object insertAll(final List<FieldRecordDeprecated> fieldRecords,
      final Continuation<? super long[]> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<long[]>() {
      @Override
      public long[] call() throws Exception {
        __db.beginTransaction();
        try {
          final long[] _result = __insertionAdapterOfFieldRecordDeprecated.insertAndReturnIdsArray(fieldRecords);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * The row count from handle is discarded and Unit is returned, so the caller cannot tell whether
   * a row matched. An entity whose id is not in the table changes nothing and raises no error.
   */
  @Override
  public Object update(final FieldRecordDeprecated fieldRecord,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfFieldRecordDeprecated.handle(fieldRecord);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns the total number of rows changed across all entities, inside one transaction. For
   * example, three entities of which two ids exist in the table give 2, and an empty list gives 0.
   */
  @Override
  public Object update(final List<FieldRecordDeprecated> fieldRecords,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          final int _total = __updateAdapterOfFieldRecordDeprecated.handleMultiple(fieldRecords);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Unlike the other methods, this one is not suspending. It runs on the calling thread and blocks
   * until the delete has committed.
   */
  @Override
  public void delete() {
    // Throws IllegalStateException when called from a context inside a suspending Room
    // transaction, where blocking DAO calls are not allowed.
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins, so the finally block can return it
    // whether the delete succeeds or throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows returned by executeUpdateDelete is ignored, so callers learn
      // nothing about how many rows were removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after endTransaction, so it is not handed to another caller
      // while this transaction is still open.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Reads every row with no ORDER BY, so the list follows whatever order SQLite produces and
   * callers should not depend on it. An empty table gives an empty list, never null.
   */
  @Override
  public Object all(final Continuation<? super List<FieldRecordDeprecated>> $completion) {
    final String _sql = "SELECT * FROM FieldRecordDeprecated";
    // The pooled query is acquired with zero arguments because the SQL has no placeholders. It
    // goes back to the pool in the Callable's finally block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false passed below means this read runs without a transaction. The signal is given to
    // CoroutinesRoom.execute, which cancels it when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FieldRecordDeprecated>>() {
      @Override
      public List<FieldRecordDeprecated> call() throws Exception {
        // With maybeCopy set to false, the cursor is used directly instead of first being copied
        // into memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query, not once per row.
          // getColumnIndexOrThrow throws if the result lacks a named column, for example after a
          // schema change removes one.
          final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfCols = CursorUtil.getColumnIndexOrThrow(_cursor, "cols");
          final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfSelectedValues = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedValues");
          final int _cursorIndexOfValues = CursorUtil.getColumnIndexOrThrow(_cursor, "values");
          final int _cursorIndexOfMaxlength = CursorUtil.getColumnIndexOrThrow(_cursor, "maxlength");
          final int _cursorIndexOfRepeatdirection = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatdirection");
          final int _cursorIndexOfShowinopenmissionclient = CursorUtil.getColumnIndexOrThrow(_cursor, "showinopenmissionclient");
          final int _cursorIndexOfMandatory = CursorUtil.getColumnIndexOrThrow(_cursor, "mandatory");
          final int _cursorIndexOfReadonly = CursorUtil.getColumnIndexOrThrow(_cursor, "readonly");
          final int _cursorIndexOfPdfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfFieldName");
          final int _cursorIndexOfHistoryItemsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "historyItemsCount");
          final int _cursorIndexOfWspath = CursorUtil.getColumnIndexOrThrow(_cursor, "wspath");
          final int _cursorIndexOfWsurl = CursorUtil.getColumnIndexOrThrow(_cursor, "wsurl");
          final int _cursorIndexOfIsmulti = CursorUtil.getColumnIndexOrThrow(_cursor, "ismulti");
          final int _cursorIndexOfIsautocomplete = CursorUtil.getColumnIndexOrThrow(_cursor, "isautocomplete");
          final int _cursorIndexOfTargetControlID = CursorUtil.getColumnIndexOrThrow(_cursor, "targetControlID");
          final int _cursorIndexOfFilterType = CursorUtil.getColumnIndexOrThrow(_cursor, "filterType");
          final int _cursorIndexOfWSvalue = CursorUtil.getColumnIndexOrThrow(_cursor, "wSvalue");
          final int _cursorIndexOfColspan = CursorUtil.getColumnIndexOrThrow(_cursor, "colspan");
          final int _cursorIndexOfConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "conditions");
          final int _cursorIndexOfShowinopenmission = CursorUtil.getColumnIndexOrThrow(_cursor, "showinopenmission");
          final int _cursorIndexOfMaxTextLength = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTextLength");
          final int _cursorIndexOfDisable = CursorUtil.getColumnIndexOrThrow(_cursor, "disable");
          final int _cursorIndexOfSelecte = CursorUtil.getColumnIndexOrThrow(_cursor, "selecte");
          final int _cursorIndexOfAutocompletedatasource = CursorUtil.getColumnIndexOrThrow(_cursor, "autocompletedatasource");
          final int _cursorIndexOfSearchable = CursorUtil.getColumnIndexOrThrow(_cursor, "searchable");
          final int _cursorIndexOfWStext = CursorUtil.getColumnIndexOrThrow(_cursor, "wStext");
          final int _cursorIndexOfShowInClient = CursorUtil.getColumnIndexOrThrow(_cursor, "showInClient");
          final int _cursorIndexOfShowInReport = CursorUtil.getColumnIndexOrThrow(_cursor, "showInReport");
          final int _cursorIndexOfShowInServer = CursorUtil.getColumnIndexOrThrow(_cursor, "showInServer");
          final int _cursorIndexOfXmlNodeName = CursorUtil.getColumnIndexOrThrow(_cursor, "xmlNodeName");
          final int _cursorIndexOfParsedValue = CursorUtil.getColumnIndexOrThrow(_cursor, "parsedValue");
          final int _cursorIndexOfSectionHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionHeader");
          final int _cursorIndexOfIsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "isRequired");
          final int _cursorIndexOfIsMobileRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "isMobileRequired");
          final int _cursorIndexOfDataItem = CursorUtil.getColumnIndexOrThrow(_cursor, "dataItem");
          final int _cursorIndexOfExtenders = CursorUtil.getColumnIndexOrThrow(_cursor, "extenders");
          final int _cursorIndexOfAssetTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "assetTypeId");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfSetAsTitlename = CursorUtil.getColumnIndexOrThrow(_cursor, "setAsTitlename");
          final int _cursorIndexOfSearchableField = CursorUtil.getColumnIndexOrThrow(_cursor, "searchableField");
          final int _cursorIndexOfPreviewImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "previewImageURL");
          final int _cursorIndexOfControlToCompareTo = CursorUtil.getColumnIndexOrThrow(_cursor, "controlToCompareTo");
          final int _cursorIndexOfPreventUserReportStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "preventUserReportStatus");
          final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldValue");
          // The list is pre-sized with getCount(), so appending one entry per row never has to
          // grow the backing array.
          final List<FieldRecordDeprecated> _result = new ArrayList<FieldRecordDeprecated>(_cursor.getCount());
          // Each pass over the loop turns the current row into one fully built entity; an empty
          // cursor skips the loop and leaves the list empty.
          while (_cursor.moveToNext()) {
            final FieldRecordDeprecated _item;
            final int _tmpTemplateId;
            // Primitive columns are read directly with getInt, with no isNull check, unlike the
            // text and Boolean columns that follow.
            _tmpTemplateId = _cursor.getInt(_cursorIndexOfTemplateId);
            final String _tmpTitle;
            // Text columns check isNull first so that a stored NULL reaches the entity as a Java
            // null.
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
            }
            final int _tmpCols;
            _tmpCols = _cursor.getInt(_cursorIndexOfCols);
            final int _tmpRows;
            _tmpRows = _cursor.getInt(_cursorIndexOfRows);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final int _tmpSelectedValues;
            _tmpSelectedValues = _cursor.getInt(_cursorIndexOfSelectedValues);
            // The raw string is passed to Converters.toValues even when it is null, so that
            // converter decides what a NULL values column turns into.
            final List<Value> _tmpValues;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfValues)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfValues);
            }
            _tmpValues = Converters.toValues(_tmp);
            final String _tmpMaxlength;
            if (_cursor.isNull(_cursorIndexOfMaxlength)) {
              _tmpMaxlength = null;
            } else {
              _tmpMaxlength = _cursor.getString(_cursorIndexOfMaxlength);
            }
            final String _tmpRepeatdirection;
            if (_cursor.isNull(_cursorIndexOfRepeatdirection)) {
              _tmpRepeatdirection = null;
            } else {
              _tmpRepeatdirection = _cursor.getString(_cursorIndexOfRepeatdirection);
            }
            // Reverses the three-state mapping: NULL gives null, 0 gives false, and any other
            // integer gives true. For example, a column holding 2 reads as true and would be
            // written back as 1 by a later update.
            final Boolean _tmpShowinopenmissionclient;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfShowinopenmissionclient)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfShowinopenmissionclient);
            }
            if (_tmp_1 == null) {
              _tmpShowinopenmissionclient = null;
            } else {
              _tmpShowinopenmissionclient = _tmp_1 != 0;
            }
            final Boolean _tmpMandatory;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMandatory)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfMandatory);
            }
            // Performs the same conversion as a single ternary; the result matches the if/else
            // form used for the other Boolean columns.
            _tmpMandatory = _tmp_2 == null ? null : _tmp_2 != 0;
            final Boolean _tmpReadonly;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfReadonly)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfReadonly);
            }
            _tmpReadonly = _tmp_3 == null ? null : _tmp_3 != 0;
            final String _tmpPdfFieldName;
            if (_cursor.isNull(_cursorIndexOfPdfFieldName)) {
              _tmpPdfFieldName = null;
            } else {
              _tmpPdfFieldName = _cursor.getString(_cursorIndexOfPdfFieldName);
            }
            // historyItemsCount is read as a plain int, matching the unconditional bindLong at
            // position 17 when writing.
            final int _tmpHistoryItemsCount;
            _tmpHistoryItemsCount = _cursor.getInt(_cursorIndexOfHistoryItemsCount);
            final String _tmpWspath;
            if (_cursor.isNull(_cursorIndexOfWspath)) {
              _tmpWspath = null;
            } else {
              _tmpWspath = _cursor.getString(_cursorIndexOfWspath);
            }
            final String _tmpWsurl;
            if (_cursor.isNull(_cursorIndexOfWsurl)) {
              _tmpWsurl = null;
            } else {
              _tmpWsurl = _cursor.getString(_cursorIndexOfWsurl);
            }
            final Boolean _tmpIsmulti;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsmulti)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsmulti);
            }
            if (_tmp_4 == null) {
              _tmpIsmulti = null;
            } else {
              _tmpIsmulti = _tmp_4 != 0;
            }
            final Boolean _tmpIsautocomplete;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfIsautocomplete)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsautocomplete);
            }
            if (_tmp_5 == null) {
              _tmpIsautocomplete = null;
            } else {
              _tmpIsautocomplete = _tmp_5 != 0;
            }
            final String _tmpTargetControlID;
            if (_cursor.isNull(_cursorIndexOfTargetControlID)) {
              _tmpTargetControlID = null;
            } else {
              _tmpTargetControlID = _cursor.getString(_cursorIndexOfTargetControlID);
            }
            final String _tmpFilterType;
            if (_cursor.isNull(_cursorIndexOfFilterType)) {
              _tmpFilterType = null;
            } else {
              _tmpFilterType = _cursor.getString(_cursorIndexOfFilterType);
            }
            final String _tmpWSvalue;
            if (_cursor.isNull(_cursorIndexOfWSvalue)) {
              _tmpWSvalue = null;
            } else {
              _tmpWSvalue = _cursor.getString(_cursorIndexOfWSvalue);
            }
            final String _tmpColspan;
            if (_cursor.isNull(_cursorIndexOfColspan)) {
              _tmpColspan = null;
            } else {
              _tmpColspan = _cursor.getString(_cursorIndexOfColspan);
            }
            final String _tmpConditions;
            if (_cursor.isNull(_cursorIndexOfConditions)) {
              _tmpConditions = null;
            } else {
              _tmpConditions = _cursor.getString(_cursorIndexOfConditions);
            }
            final String _tmpShowinopenmission;
            if (_cursor.isNull(_cursorIndexOfShowinopenmission)) {
              _tmpShowinopenmission = null;
            } else {
              _tmpShowinopenmission = _cursor.getString(_cursorIndexOfShowinopenmission);
            }
            // maxTextLength and maxlength are both kept as strings, not numbers, so any numeric
            // parsing is left to the code that uses the entity.
            final String _tmpMaxTextLength;
            if (_cursor.isNull(_cursorIndexOfMaxTextLength)) {
              _tmpMaxTextLength = null;
            } else {
              _tmpMaxTextLength = _cursor.getString(_cursorIndexOfMaxTextLength);
            }
            final String _tmpDisable;
            if (_cursor.isNull(_cursorIndexOfDisable)) {
              _tmpDisable = null;
            } else {
              _tmpDisable = _cursor.getString(_cursorIndexOfDisable);
            }
            final String _tmpSelecte;
            if (_cursor.isNull(_cursorIndexOfSelecte)) {
              _tmpSelecte = null;
            } else {
              _tmpSelecte = _cursor.getString(_cursorIndexOfSelecte);
            }
            final String _tmpAutocompletedatasource;
            if (_cursor.isNull(_cursorIndexOfAutocompletedatasource)) {
              _tmpAutocompletedatasource = null;
            } else {
              _tmpAutocompletedatasource = _cursor.getString(_cursorIndexOfAutocompletedatasource);
            }
            final String _tmpSearchable;
            if (_cursor.isNull(_cursorIndexOfSearchable)) {
              _tmpSearchable = null;
            } else {
              _tmpSearchable = _cursor.getString(_cursorIndexOfSearchable);
            }
            final String _tmpWStext;
            if (_cursor.isNull(_cursorIndexOfWStext)) {
              _tmpWStext = null;
            } else {
              _tmpWStext = _cursor.getString(_cursorIndexOfWStext);
            }
            final Boolean _tmpShowInClient;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfShowInClient)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfShowInClient);
            }
            if (_tmp_6 == null) {
              _tmpShowInClient = null;
            } else {
              _tmpShowInClient = _tmp_6 != 0;
            }
            final Boolean _tmpShowInReport;
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfShowInReport)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfShowInReport);
            }
            if (_tmp_7 == null) {
              _tmpShowInReport = null;
            } else {
              _tmpShowInReport = _tmp_7 != 0;
            }
            final Boolean _tmpShowInServer;
            final Integer _tmp_8;
            if (_cursor.isNull(_cursorIndexOfShowInServer)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getInt(_cursorIndexOfShowInServer);
            }
            if (_tmp_8 == null) {
              _tmpShowInServer = null;
            } else {
              _tmpShowInServer = _tmp_8 != 0;
            }
            final String _tmpXmlNodeName;
            if (_cursor.isNull(_cursorIndexOfXmlNodeName)) {
              _tmpXmlNodeName = null;
            } else {
              _tmpXmlNodeName = _cursor.getString(_cursorIndexOfXmlNodeName);
            }
            final String _tmpParsedValue;
            if (_cursor.isNull(_cursorIndexOfParsedValue)) {
              _tmpParsedValue = null;
            } else {
              _tmpParsedValue = _cursor.getString(_cursorIndexOfParsedValue);
            }
            final String _tmpSectionHeader;
            if (_cursor.isNull(_cursorIndexOfSectionHeader)) {
              _tmpSectionHeader = null;
            } else {
              _tmpSectionHeader = _cursor.getString(_cursorIndexOfSectionHeader);
            }
            // isRequired and isMobileRequired are read from columns 40 and 41 and become nullable
            // Booleans, matching the is-prefixed getters used when writing.
            final Boolean _tmpIsRequired;
            final Integer _tmp_9;
            if (_cursor.isNull(_cursorIndexOfIsRequired)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsRequired);
            }
            if (_tmp_9 == null) {
              _tmpIsRequired = null;
            } else {
              _tmpIsRequired = _tmp_9 != 0;
            }
            final Boolean _tmpIsMobileRequired;
            final Integer _tmp_10;
            if (_cursor.isNull(_cursorIndexOfIsMobileRequired)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getInt(_cursorIndexOfIsMobileRequired);
            }
            if (_tmp_10 == null) {
              _tmpIsMobileRequired = null;
            } else {
              _tmpIsMobileRequired = _tmp_10 != 0;
            }
            final String _tmpDataItem;
            if (_cursor.isNull(_cursorIndexOfDataItem)) {
              _tmpDataItem = null;
            } else {
              _tmpDataItem = _cursor.getString(_cursorIndexOfDataItem);
            }
            final String _tmpExtenders;
            if (_cursor.isNull(_cursorIndexOfExtenders)) {
              _tmpExtenders = null;
            } else {
              _tmpExtenders = _cursor.getString(_cursorIndexOfExtenders);
            }
            final String _tmpAssetTypeId;
            if (_cursor.isNull(_cursorIndexOfAssetTypeId)) {
              _tmpAssetTypeId = null;
            } else {
              _tmpAssetTypeId = _cursor.getString(_cursorIndexOfAssetTypeId);
            }
            final String _tmpUpdateTime;
            if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
              _tmpUpdateTime = null;
            } else {
              _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            }
            final String _tmpSetAsTitlename;
            if (_cursor.isNull(_cursorIndexOfSetAsTitlename)) {
              _tmpSetAsTitlename = null;
            } else {
              _tmpSetAsTitlename = _cursor.getString(_cursorIndexOfSetAsTitlename);
            }
            final String _tmpSearchableField;
            if (_cursor.isNull(_cursorIndexOfSearchableField)) {
              _tmpSearchableField = null;
            } else {
              _tmpSearchableField = _cursor.getString(_cursorIndexOfSearchableField);
            }
            final String _tmpPreviewImageURL;
            if (_cursor.isNull(_cursorIndexOfPreviewImageURL)) {
              _tmpPreviewImageURL = null;
            } else {
              _tmpPreviewImageURL = _cursor.getString(_cursorIndexOfPreviewImageURL);
            }
            final String _tmpControlToCompareTo;
            if (_cursor.isNull(_cursorIndexOfControlToCompareTo)) {
              _tmpControlToCompareTo = null;
            } else {
              _tmpControlToCompareTo = _cursor.getString(_cursorIndexOfControlToCompareTo);
            }
            final Boolean _tmpPreventUserReportStatus;
            final Integer _tmp_11;
            if (_cursor.isNull(_cursorIndexOfPreventUserReportStatus)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfPreventUserReportStatus);
            }
            if (_tmp_11 == null) {
              _tmpPreventUserReportStatus = null;
            } else {
              _tmpPreventUserReportStatus = _tmp_11 != 0;
            }
            // As with values, Converters.toFieldValue receives the raw string or null and produces
            // the FieldValue object for the entity.
            final FieldValue _tmpFieldValue;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfFieldValue)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfFieldValue);
            }
            _tmpFieldValue = Converters.toFieldValue(_tmp_12);
            // The arguments are positional and follow the same order as the INSERT column list.
            // Swapping two arguments of the same type, such as two Strings or two Booleans, would
            // still compile but would quietly put values in the wrong fields.
            _item = new FieldRecordDeprecated(_tmpTemplateId,_tmpTitle,_tmpId,_tmpType,_tmpValue,_tmpCols,_tmpRows,_tmpOrder,_tmpSelectedValues,_tmpValues,_tmpMaxlength,_tmpRepeatdirection,_tmpShowinopenmissionclient,_tmpMandatory,_tmpReadonly,_tmpPdfFieldName,_tmpHistoryItemsCount,_tmpWspath,_tmpWsurl,_tmpIsmulti,_tmpIsautocomplete,_tmpTargetControlID,_tmpFilterType,_tmpWSvalue,_tmpColspan,_tmpConditions,_tmpShowinopenmission,_tmpMaxTextLength,_tmpDisable,_tmpSelecte,_tmpAutocompletedatasource,_tmpSearchable,_tmpWStext,_tmpShowInClient,_tmpShowInReport,_tmpShowInServer,_tmpXmlNodeName,_tmpParsedValue,_tmpSectionHeader,_tmpIsRequired,_tmpIsMobileRequired,_tmpDataItem,_tmpExtenders,_tmpAssetTypeId,_tmpUpdateTime,_tmpSetAsTitlename,_tmpSearchableField,_tmpPreviewImageURL,_tmpControlToCompareTo,_tmpPreventUserReportStatus,_tmpFieldValue);
            _result.add(_item);
          }
          // The cursor and the pooled query are released in finally even if a conversion throws
          // partway through a row; in that case the exception propagates and no partial list is
          // returned.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Uses the same row mapping as all(), but only for rows whose templateId equals the argument. No
   * match gives an empty list.
   */
  @Override
  public Object get(final int templateId,
      final Continuation<? super List<FieldRecordDeprecated>> $completion) {
    final String _sql = "SELECT * FROM FieldRecordDeprecated WHERE (FieldRecordDeprecated.`templateId` = ?)";
    // Acquires a pooled query with one argument slot for the templateId placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound before execute is called, so the value is fixed when get is invoked
    // rather than when the Callable later runs.
    _statement.bindLong(_argIndex, templateId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Non-transactional read, like all(), with the same cancellation signal handling.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FieldRecordDeprecated>>() {
      @Override
      public List<FieldRecordDeprecated> call() throws Exception {
        // From here the body repeats all() line for line, so any change to the row mapping has to
        // be made in both places.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name for this result, exactly as in all(), so both
          // reads throw in the same way if a column is missing.
          final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfCols = CursorUtil.getColumnIndexOrThrow(_cursor, "cols");
          final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfSelectedValues = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedValues");
          final int _cursorIndexOfValues = CursorUtil.getColumnIndexOrThrow(_cursor, "values");
          final int _cursorIndexOfMaxlength = CursorUtil.getColumnIndexOrThrow(_cursor, "maxlength");
          final int _cursorIndexOfRepeatdirection = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatdirection");
          final int _cursorIndexOfShowinopenmissionclient = CursorUtil.getColumnIndexOrThrow(_cursor, "showinopenmissionclient");
          final int _cursorIndexOfMandatory = CursorUtil.getColumnIndexOrThrow(_cursor, "mandatory");
          final int _cursorIndexOfReadonly = CursorUtil.getColumnIndexOrThrow(_cursor, "readonly");
          final int _cursorIndexOfPdfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfFieldName");
          final int _cursorIndexOfHistoryItemsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "historyItemsCount");
          final int _cursorIndexOfWspath = CursorUtil.getColumnIndexOrThrow(_cursor, "wspath");
          final int _cursorIndexOfWsurl = CursorUtil.getColumnIndexOrThrow(_cursor, "wsurl");
          final int _cursorIndexOfIsmulti = CursorUtil.getColumnIndexOrThrow(_cursor, "ismulti");
          final int _cursorIndexOfIsautocomplete = CursorUtil.getColumnIndexOrThrow(_cursor, "isautocomplete");
          final int _cursorIndexOfTargetControlID = CursorUtil.getColumnIndexOrThrow(_cursor, "targetControlID");
          final int _cursorIndexOfFilterType = CursorUtil.getColumnIndexOrThrow(_cursor, "filterType");
          final int _cursorIndexOfWSvalue = CursorUtil.getColumnIndexOrThrow(_cursor, "wSvalue");
          final int _cursorIndexOfColspan = CursorUtil.getColumnIndexOrThrow(_cursor, "colspan");
          final int _cursorIndexOfConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "conditions");
          final int _cursorIndexOfShowinopenmission = CursorUtil.getColumnIndexOrThrow(_cursor, "showinopenmission");
          final int _cursorIndexOfMaxTextLength = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTextLength");
          final int _cursorIndexOfDisable = CursorUtil.getColumnIndexOrThrow(_cursor, "disable");
          final int _cursorIndexOfSelecte = CursorUtil.getColumnIndexOrThrow(_cursor, "selecte");
          final int _cursorIndexOfAutocompletedatasource = CursorUtil.getColumnIndexOrThrow(_cursor, "autocompletedatasource");
          final int _cursorIndexOfSearchable = CursorUtil.getColumnIndexOrThrow(_cursor, "searchable");
          final int _cursorIndexOfWStext = CursorUtil.getColumnIndexOrThrow(_cursor, "wStext");
          final int _cursorIndexOfShowInClient = CursorUtil.getColumnIndexOrThrow(_cursor, "showInClient");
          final int _cursorIndexOfShowInReport = CursorUtil.getColumnIndexOrThrow(_cursor, "showInReport");
          final int _cursorIndexOfShowInServer = CursorUtil.getColumnIndexOrThrow(_cursor, "showInServer");
          final int _cursorIndexOfXmlNodeName = CursorUtil.getColumnIndexOrThrow(_cursor, "xmlNodeName");
          final int _cursorIndexOfParsedValue = CursorUtil.getColumnIndexOrThrow(_cursor, "parsedValue");
          final int _cursorIndexOfSectionHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionHeader");
          final int _cursorIndexOfIsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "isRequired");
          final int _cursorIndexOfIsMobileRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "isMobileRequired");
          final int _cursorIndexOfDataItem = CursorUtil.getColumnIndexOrThrow(_cursor, "dataItem");
          final int _cursorIndexOfExtenders = CursorUtil.getColumnIndexOrThrow(_cursor, "extenders");
          final int _cursorIndexOfAssetTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "assetTypeId");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfSetAsTitlename = CursorUtil.getColumnIndexOrThrow(_cursor, "setAsTitlename");
          final int _cursorIndexOfSearchableField = CursorUtil.getColumnIndexOrThrow(_cursor, "searchableField");
          final int _cursorIndexOfPreviewImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "previewImageURL");
          final int _cursorIndexOfControlToCompareTo = CursorUtil.getColumnIndexOrThrow(_cursor, "controlToCompareTo");
          final int _cursorIndexOfPreventUserReportStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "preventUserReportStatus");
          final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldValue");
          // A templateId that matches no rows leaves getCount() at 0, and the method returns an
          // empty list.
          final List<FieldRecordDeprecated> _result = new ArrayList<FieldRecordDeprecated>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FieldRecordDeprecated _item;
            final int _tmpTemplateId;
            // The templateId read here always equals the method's argument, because of the WHERE
            // filter.
            _tmpTemplateId = _cursor.getInt(_cursorIndexOfTemplateId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
            }
            final int _tmpCols;
            _tmpCols = _cursor.getInt(_cursorIndexOfCols);
            final int _tmpRows;
            _tmpRows = _cursor.getInt(_cursorIndexOfRows);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final int _tmpSelectedValues;
            _tmpSelectedValues = _cursor.getInt(_cursorIndexOfSelectedValues);
            final List<Value> _tmpValues;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfValues)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfValues);
            }
            // The values column is converted with the same Converters.toValues call used by all(),
            // so both reads build identical lists from identical strings.
            _tmpValues = Converters.toValues(_tmp);
            final String _tmpMaxlength;
            if (_cursor.isNull(_cursorIndexOfMaxlength)) {
              _tmpMaxlength = null;
            } else {
              _tmpMaxlength = _cursor.getString(_cursorIndexOfMaxlength);
            }
            final String _tmpRepeatdirection;
            if (_cursor.isNull(_cursorIndexOfRepeatdirection)) {
              _tmpRepeatdirection = null;
            } else {
              _tmpRepeatdirection = _cursor.getString(_cursorIndexOfRepeatdirection);
            }
            final Boolean _tmpShowinopenmissionclient;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfShowinopenmissionclient)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfShowinopenmissionclient);
            }
            if (_tmp_1 == null) {
              _tmpShowinopenmissionclient = null;
            } else {
              _tmpShowinopenmissionclient = _tmp_1 != 0;
            }
            final Boolean _tmpMandatory;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMandatory)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfMandatory);
            }
            // mandatory uses the single-ternary form here too; null, 0 and non-zero map to null,
            // false and true.
            _tmpMandatory = _tmp_2 == null ? null : _tmp_2 != 0;
            final Boolean _tmpReadonly;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfReadonly)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfReadonly);
            }
            _tmpReadonly = _tmp_3 == null ? null : _tmp_3 != 0;
            final String _tmpPdfFieldName;
            if (_cursor.isNull(_cursorIndexOfPdfFieldName)) {
              _tmpPdfFieldName = null;
            } else {
              _tmpPdfFieldName = _cursor.getString(_cursorIndexOfPdfFieldName);
            }
            final int _tmpHistoryItemsCount;
            _tmpHistoryItemsCount = _cursor.getInt(_cursorIndexOfHistoryItemsCount);
            final String _tmpWspath;
            if (_cursor.isNull(_cursorIndexOfWspath)) {
              _tmpWspath = null;
            } else {
              _tmpWspath = _cursor.getString(_cursorIndexOfWspath);
            }
            final String _tmpWsurl;
            if (_cursor.isNull(_cursorIndexOfWsurl)) {
              _tmpWsurl = null;
            } else {
              _tmpWsurl = _cursor.getString(_cursorIndexOfWsurl);
            }
            final Boolean _tmpIsmulti;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsmulti)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsmulti);
            }
            if (_tmp_4 == null) {
              _tmpIsmulti = null;
            } else {
              _tmpIsmulti = _tmp_4 != 0;
            }
            final Boolean _tmpIsautocomplete;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfIsautocomplete)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsautocomplete);
            }
            if (_tmp_5 == null) {
              _tmpIsautocomplete = null;
            } else {
              _tmpIsautocomplete = _tmp_5 != 0;
            }
            final String _tmpTargetControlID;
            if (_cursor.isNull(_cursorIndexOfTargetControlID)) {
              _tmpTargetControlID = null;
            } else {
              _tmpTargetControlID = _cursor.getString(_cursorIndexOfTargetControlID);
            }
            final String _tmpFilterType;
            if (_cursor.isNull(_cursorIndexOfFilterType)) {
              _tmpFilterType = null;
            } else {
              _tmpFilterType = _cursor.getString(_cursorIndexOfFilterType);
            }
            final String _tmpWSvalue;
            if (_cursor.isNull(_cursorIndexOfWSvalue)) {
              _tmpWSvalue = null;
            } else {
              _tmpWSvalue = _cursor.getString(_cursorIndexOfWSvalue);
            }
            final String _tmpColspan;
            if (_cursor.isNull(_cursorIndexOfColspan)) {
              _tmpColspan = null;
            } else {
              _tmpColspan = _cursor.getString(_cursorIndexOfColspan);
            }
            final String _tmpConditions;
            if (_cursor.isNull(_cursorIndexOfConditions)) {
              _tmpConditions = null;
            } else {
              _tmpConditions = _cursor.getString(_cursorIndexOfConditions);
            }
            final String _tmpShowinopenmission;
            if (_cursor.isNull(_cursorIndexOfShowinopenmission)) {
              _tmpShowinopenmission = null;
            } else {
              _tmpShowinopenmission = _cursor.getString(_cursorIndexOfShowinopenmission);
            }
            final String _tmpMaxTextLength;
            if (_cursor.isNull(_cursorIndexOfMaxTextLength)) {
              _tmpMaxTextLength = null;
            } else {
              _tmpMaxTextLength = _cursor.getString(_cursorIndexOfMaxTextLength);
            }
            final String _tmpDisable;
            if (_cursor.isNull(_cursorIndexOfDisable)) {
              _tmpDisable = null;
            } else {
              _tmpDisable = _cursor.getString(_cursorIndexOfDisable);
            }
            final String _tmpSelecte;
            if (_cursor.isNull(_cursorIndexOfSelecte)) {
              _tmpSelecte = null;
            } else {
              _tmpSelecte = _cursor.getString(_cursorIndexOfSelecte);
            }
            final String _tmpAutocompletedatasource;
            if (_cursor.isNull(_cursorIndexOfAutocompletedatasource)) {
              _tmpAutocompletedatasource = null;
            } else {
              _tmpAutocompletedatasource = _cursor.getString(_cursorIndexOfAutocompletedatasource);
            }
            final String _tmpSearchable;
            if (_cursor.isNull(_cursorIndexOfSearchable)) {
              _tmpSearchable = null;
            } else {
              _tmpSearchable = _cursor.getString(_cursorIndexOfSearchable);
            }
            final String _tmpWStext;
            if (_cursor.isNull(_cursorIndexOfWStext)) {
              _tmpWStext = null;
            } else {
              _tmpWStext = _cursor.getString(_cursorIndexOfWStext);
            }
            final Boolean _tmpShowInClient;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfShowInClient)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfShowInClient);
            }
            if (_tmp_6 == null) {
              _tmpShowInClient = null;
            } else {
              _tmpShowInClient = _tmp_6 != 0;
            }
            final Boolean _tmpShowInReport;
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfShowInReport)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfShowInReport);
            }
            if (_tmp_7 == null) {
              _tmpShowInReport = null;
            } else {
              _tmpShowInReport = _tmp_7 != 0;
            }
            final Boolean _tmpShowInServer;
            final Integer _tmp_8;
            if (_cursor.isNull(_cursorIndexOfShowInServer)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getInt(_cursorIndexOfShowInServer);
            }
            if (_tmp_8 == null) {
              _tmpShowInServer = null;
            } else {
              _tmpShowInServer = _tmp_8 != 0;
            }
            // The text columns from xmlNodeName to controlToCompareTo keep NULL as null, as in
            // all().
            final String _tmpXmlNodeName;
            if (_cursor.isNull(_cursorIndexOfXmlNodeName)) {
              _tmpXmlNodeName = null;
            } else {
              _tmpXmlNodeName = _cursor.getString(_cursorIndexOfXmlNodeName);
            }
            final String _tmpParsedValue;
            if (_cursor.isNull(_cursorIndexOfParsedValue)) {
              _tmpParsedValue = null;
            } else {
              _tmpParsedValue = _cursor.getString(_cursorIndexOfParsedValue);
            }
            final String _tmpSectionHeader;
            if (_cursor.isNull(_cursorIndexOfSectionHeader)) {
              _tmpSectionHeader = null;
            } else {
              _tmpSectionHeader = _cursor.getString(_cursorIndexOfSectionHeader);
            }
            final Boolean _tmpIsRequired;
            final Integer _tmp_9;
            if (_cursor.isNull(_cursorIndexOfIsRequired)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsRequired);
            }
            if (_tmp_9 == null) {
              _tmpIsRequired = null;
            } else {
              _tmpIsRequired = _tmp_9 != 0;
            }
            final Boolean _tmpIsMobileRequired;
            final Integer _tmp_10;
            if (_cursor.isNull(_cursorIndexOfIsMobileRequired)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getInt(_cursorIndexOfIsMobileRequired);
            }
            if (_tmp_10 == null) {
              _tmpIsMobileRequired = null;
            } else {
              _tmpIsMobileRequired = _tmp_10 != 0;
            }
            final String _tmpDataItem;
            if (_cursor.isNull(_cursorIndexOfDataItem)) {
              _tmpDataItem = null;
            } else {
              _tmpDataItem = _cursor.getString(_cursorIndexOfDataItem);
            }
            final String _tmpExtenders;
            if (_cursor.isNull(_cursorIndexOfExtenders)) {
              _tmpExtenders = null;
            } else {
              _tmpExtenders = _cursor.getString(_cursorIndexOfExtenders);
            }
            final String _tmpAssetTypeId;
            if (_cursor.isNull(_cursorIndexOfAssetTypeId)) {
              _tmpAssetTypeId = null;
            } else {
              _tmpAssetTypeId = _cursor.getString(_cursorIndexOfAssetTypeId);
            }
            final String _tmpUpdateTime;
            if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
              _tmpUpdateTime = null;
            } else {
              _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            }
            final String _tmpSetAsTitlename;
            if (_cursor.isNull(_cursorIndexOfSetAsTitlename)) {
              _tmpSetAsTitlename = null;
            } else {
              _tmpSetAsTitlename = _cursor.getString(_cursorIndexOfSetAsTitlename);
            }
            final String _tmpSearchableField;
            if (_cursor.isNull(_cursorIndexOfSearchableField)) {
              _tmpSearchableField = null;
            } else {
              _tmpSearchableField = _cursor.getString(_cursorIndexOfSearchableField);
            }
            final String _tmpPreviewImageURL;
            if (_cursor.isNull(_cursorIndexOfPreviewImageURL)) {
              _tmpPreviewImageURL = null;
            } else {
              _tmpPreviewImageURL = _cursor.getString(_cursorIndexOfPreviewImageURL);
            }
            final String _tmpControlToCompareTo;
            if (_cursor.isNull(_cursorIndexOfControlToCompareTo)) {
              _tmpControlToCompareTo = null;
            } else {
              _tmpControlToCompareTo = _cursor.getString(_cursorIndexOfControlToCompareTo);
            }
            final Boolean _tmpPreventUserReportStatus;
            final Integer _tmp_11;
            if (_cursor.isNull(_cursorIndexOfPreventUserReportStatus)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfPreventUserReportStatus);
            }
            if (_tmp_11 == null) {
              _tmpPreventUserReportStatus = null;
            } else {
              _tmpPreventUserReportStatus = _tmp_11 != 0;
            }
            final FieldValue _tmpFieldValue;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfFieldValue)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfFieldValue);
            }
            // fieldValue is rebuilt by the same converter as in all(), keeping both reads
            // consistent with what the writers stored.
            _tmpFieldValue = Converters.toFieldValue(_tmp_12);
            // The constructor call is identical to the one in all(), so adding a field to the
            // entity means updating both calls.
            _item = new FieldRecordDeprecated(_tmpTemplateId,_tmpTitle,_tmpId,_tmpType,_tmpValue,_tmpCols,_tmpRows,_tmpOrder,_tmpSelectedValues,_tmpValues,_tmpMaxlength,_tmpRepeatdirection,_tmpShowinopenmissionclient,_tmpMandatory,_tmpReadonly,_tmpPdfFieldName,_tmpHistoryItemsCount,_tmpWspath,_tmpWsurl,_tmpIsmulti,_tmpIsautocomplete,_tmpTargetControlID,_tmpFilterType,_tmpWSvalue,_tmpColspan,_tmpConditions,_tmpShowinopenmission,_tmpMaxTextLength,_tmpDisable,_tmpSelecte,_tmpAutocompletedatasource,_tmpSearchable,_tmpWStext,_tmpShowInClient,_tmpShowInReport,_tmpShowInServer,_tmpXmlNodeName,_tmpParsedValue,_tmpSectionHeader,_tmpIsRequired,_tmpIsMobileRequired,_tmpDataItem,_tmpExtenders,_tmpAssetTypeId,_tmpUpdateTime,_tmpSetAsTitlename,_tmpSearchableField,_tmpPreviewImageURL,_tmpControlToCompareTo,_tmpPreventUserReportStatus,_tmpFieldValue);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query is returned to the pool, so a pooled query is
          // never reused while its cursor is still open.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
