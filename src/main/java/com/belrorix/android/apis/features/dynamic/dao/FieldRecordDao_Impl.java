/*
 * Stores FieldRecord rows in a Room-managed SQLite table and loads them back, mapping each of 54
 * columns to or from one FieldRecord property. Two binders write the same 54 values in the same
 * order: one feeds an INSERT OR REPLACE, the other an UPDATE OR ABORT matched on id. The read
 * methods get and all rebuild objects column by column from a cursor. Booleans travel as 1, 0 or
 * NULL, list and object properties pass through FieldRecord.Converters as strings, and lastStatus
 * is stored as the name of an AbstractDynamicFieldView.Status constant via the two private switch
 * helpers. Inserts, updates and reads are suspending calls through CoroutinesRoom.execute, with
 * each write wrapped in its own transaction, while delete blocks its caller and empties the whole
 * table.
 */
package com.belrorix.android.apis.features.dynamic.dao;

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

import com.belrorix.android.apis.features.dynamic.model.FieldRecord;
import com.belrorix.android.apis.features.dynamic.presentation.fields.AbstractDynamicFieldView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements FieldRecordDao over a single RoomDatabase. Each method shares that database and the
 * three statement holders built once in the constructor, so no write statement text is rebuilt per
 * call. The column names in the SQL strings, the bind positions and the cursor lookups below all
 * describe one table layout, so a schema change has to touch each of them.
 */
public final class FieldRecordDao_Impl implements FieldRecordDao {
    /**
     * Database that every statement runs against. It also owns the transactions that insert,
     * insertAll, both update overloads and delete open and close around their work.
     */
    private final RoomDatabase __db;
    /**
     * Supplies the INSERT OR REPLACE text and the 54-position binder. insert reuses it for a
     * single record and insertAll for each record of a list, so the SQL is compiled once and
     * rebound per record.
     */
    private final EntityInsertionAdapter<FieldRecord> __insertionAdapterOfFieldRecord;
    /**
     * Supplies the UPDATE text and its 55-position binder. The single-record update calls handle
     * on it, and the list update calls handleMultiple, which applies the same statement once per
     * record.
     */
    private final EntityDeletionOrUpdateAdapter<FieldRecord> __updateAdapterOfFieldRecord;
    /**
     * Holds the table-wide DELETE. Inside delete, acquire and release lend out one compiled
     * statement so repeated calls reuse it rather than parsing the SQL again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public FieldRecordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFieldRecord = new EntityInsertionAdapter<FieldRecord>(__db) {
            @Override
            public String createQuery() {
                // The order of this column list fixes which placeholder, 1 to 54, each bind call
                // below fills. Adding, removing or reordering a column means changing this list,
                // the placeholder count and every bind index, in this binder and in the update
                // binder together. With OR REPLACE, a new row that clashes with a unique or
                // primary key constraint removes the old row instead of failing the insert.
                return "INSERT OR REPLACE INTO `FieldRecord` (`isHidden`,`isMandatoryPresented`,`templateId`,`title`,`id`,`type`,`value`,`cols`,`rows`,`order`,`selectedValues`,`values`,`maxlength`,`repeatdirection`,`showinopenmissionclient`,`mandatory`,`readonly`,`pdfFieldName`,`historyItemsCount`,`wspath`,`wsurl`,`ismulti`,`isautocomplete`,`targetControlID`,`filterType`,`wSvalue`,`colspan`,`conditions`,`showinopenmission`,`maxTextLength`,`disable`,`selecte`,`autocompletedatasource`,`searchable`,`wStext`,`showInClient`,`showInReport`,`showInServer`,`xmlNodeName`,`parsedValue`,`sectionHeader`,`isRequired`,`isMobileRequired`,`dataItem`,`extenders`,`assetTypeId`,`updateTime`,`setAsTitlename`,`searchableField`,`previewImageURL`,`controlToCompareTo`,`preventUserReportStatus`,`fieldValue`,`lastStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FieldRecord value) {
                // isHidden and isMandatoryPresented are bound with no null test and always land as
                // 1 or 0. The read side turns any non-zero value back into true.
                stmt.bindLong(1, value.isHidden() ? 1L : 0L);
                stmt.bindLong(2, value.isMandatoryPresented() ? 1L : 0L);
                // templateId is bound with no null test and read back with getInt into an int. get
                // compares this column against its argument, so this value decides which lookup
                // returns the record.
                stmt.bindLong(3, value.getTemplateId());
                if (value.getTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTitle());
                }
                // id is bound here the same way. In the update binder it also fills the WHERE
                // clause, which makes it the value that picks the row to overwrite.
                stmt.bindLong(5, value.getId());
                if (value.getType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getType());
                }
                if (value.getValue() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getValue());
                }
                // cols and rows are nullable Integers. A null becomes NULL; otherwise the int is
                // stored as is, so cols 3 is stored as 3 and read back as Integer 3, while NULL
                // reads back as null rather than 0.
                if (value.getCols() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getCols().intValue());
                }
                if (value.getRows() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.getRows().intValue());
                }
                // order, like templateId and id, is bound with no null test and comes back through
                // a plain getInt.
                stmt.bindLong(10, value.getOrder());
                if (value.getSelectedValues() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getSelectedValues());
                }
                // The values list is flattened to one string by FieldRecord.Converters.fromValues.
                // If that converter returns null, the column gets NULL. The reads pass the stored
                // string, or null for NULL, to Converters.toValues, so a record only reads back as
                // written while these two converters undo each other.
                String _tmp = FieldRecord.Converters.fromValues(value.getValues());
                if (_tmp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp);
                }
                if (value.getMaxlength() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getMaxlength());
                }
                if (value.getRepeatdirection() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getRepeatdirection());
                }
                // Column 15 is named showinopenmissionclient but takes getShowInReporter(). On the
                // read side that column becomes the fifteenth constructor argument, so the pairing
                // holds by position, not by name. A nullable Boolean is stored as 1 for true, 0
                // for false and NULL for null, and the temporary Integer exists only to carry that
                // three-way choice to the bind.
                Integer _tmp_1 = value.getShowInReporter() == null ? null : Integer.valueOf(value.getShowInReporter().booleanValue() ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, _tmp_1.intValue());
                }
                // mandatory and readonly follow the same three-way Boolean rule. Because null
                // survives as NULL, a read can tell "never set" apart from false.
                Integer _tmp_2 = value.getMandatory() == null ? null : Integer.valueOf(value.getMandatory().booleanValue() ? 1 : 0);
                if (_tmp_2 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, _tmp_2.intValue());
                }
                Integer _tmp_3 = value.getReadonly() == null ? null : Integer.valueOf(value.getReadonly().booleanValue() ? 1 : 0);
                if (_tmp_3 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, _tmp_3.intValue());
                }
                if (value.getPdfFieldName() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getPdfFieldName());
                }
                // historyItemsCount is a nullable Integer, stored as its int value or NULL, the
                // same as cols and rows.
                if (value.getHistoryItemsCount() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getHistoryItemsCount().intValue());
                }
                if (value.getWspath() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getWspath());
                }
                if (value.getWsurl() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getWsurl());
                }
                // ismulti and isautocomplete use the nullable Boolean mapping again, at positions
                // 22 and 23.
                Integer _tmp_4 = value.getIsmulti() == null ? null : Integer.valueOf(value.getIsmulti().booleanValue() ? 1 : 0);
                if (_tmp_4 == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindLong(22, _tmp_4.intValue());
                }
                Integer _tmp_5 = value.getIsautocomplete() == null ? null : Integer.valueOf(value.getIsautocomplete().booleanValue() ? 1 : 0);
                if (_tmp_5 == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindLong(23, _tmp_5.intValue());
                }
                // Positions 24 to 35 are plain nullable strings. Each is stored exactly as given
                // or as NULL, and the read side returns them unchanged, so an empty string and
                // null stay distinct.
                if (value.getTargetControlID() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getTargetControlID());
                }
                if (value.getFilterType() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getFilterType());
                }
                if (value.getWSvalue() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getWSvalue());
                }
                if (value.getColspan() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getColspan());
                }
                if (value.getConditions() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getConditions());
                }
                if (value.getShowinopenmission() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getShowinopenmission());
                }
                if (value.getMaxTextLength() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.getMaxTextLength());
                }
                if (value.getDisable() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.getDisable());
                }
                if (value.getSelecte() == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, value.getSelecte());
                }
                if (value.getAutocompletedatasource() == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.getAutocompletedatasource());
                }
                if (value.getSearchable() == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, value.getSearchable());
                }
                if (value.getWStext() == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindString(35, value.getWStext());
                }
                // showInClient, showInReport and showInServer, at positions 36 to 38, keep the
                // three-way Boolean mapping: true 1, false 0, null NULL.
                Integer _tmp_6 = value.getShowInClient() == null ? null : Integer.valueOf(value.getShowInClient().booleanValue() ? 1 : 0);
                if (_tmp_6 == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindLong(36, _tmp_6.intValue());
                }
                Integer _tmp_7 = value.getShowInReport() == null ? null : Integer.valueOf(value.getShowInReport().booleanValue() ? 1 : 0);
                if (_tmp_7 == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindLong(37, _tmp_7.intValue());
                }
                Integer _tmp_8 = value.getShowInServer() == null ? null : Integer.valueOf(value.getShowInServer().booleanValue() ? 1 : 0);
                if (_tmp_8 == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindLong(38, _tmp_8.intValue());
                }
                if (value.getXmlNodeName() == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, value.getXmlNodeName());
                }
                if (value.getParsedValue() == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.getParsedValue());
                }
                if (value.getSectionHeader() == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, value.getSectionHeader());
                }
                // isRequired and isMobileRequired return Boolean objects despite the is prefix,
                // which is why they get the same null test as the get-style Booleans rather than
                // the plain form used for isHidden.
                Integer _tmp_9 = value.isRequired() == null ? null : Integer.valueOf(value.isRequired().booleanValue() ? 1 : 0);
                if (_tmp_9 == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindLong(42, _tmp_9.intValue());
                }
                Integer _tmp_10 = value.isMobileRequired() == null ? null : Integer.valueOf(value.isMobileRequired().booleanValue() ? 1 : 0);
                if (_tmp_10 == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindLong(43, _tmp_10.intValue());
                }
                if (value.getDataItem() == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindString(44, value.getDataItem());
                }
                // The extenders list goes to text through
                // Converters.fromDynamicFieldExtenderTypeList, and a null result becomes NULL. The
                // reads hand that text to toDynamicFieldExtenderTypeList, so the two converters
                // must stay in step for the list to survive a save and load.
                String _tmp_11 = FieldRecord.Converters.fromDynamicFieldExtenderTypeList(value.getExtenders());
                if (_tmp_11 == null) {
                    stmt.bindNull(45);
                } else {
                    stmt.bindString(45, _tmp_11);
                }
                if (value.getAssetTypeId() == null) {
                    stmt.bindNull(46);
                } else {
                    stmt.bindString(46, value.getAssetTypeId());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(47);
                } else {
                    stmt.bindString(47, value.getUpdateTime());
                }
                if (value.getSetAsTitlename() == null) {
                    stmt.bindNull(48);
                } else {
                    stmt.bindString(48, value.getSetAsTitlename());
                }
                if (value.getSearchableField() == null) {
                    stmt.bindNull(49);
                } else {
                    stmt.bindString(49, value.getSearchableField());
                }
                if (value.getPreviewImageURL() == null) {
                    stmt.bindNull(50);
                } else {
                    stmt.bindString(50, value.getPreviewImageURL());
                }
                // controlToCompareTo is an object stored as the string returned by
                // Converters.fromControlToCompareTo. The reads rebuild it with
                // toControlToCompareTo from the same column.
                String _tmp_12 = FieldRecord.Converters.fromControlToCompareTo(value.getControlToCompareTo());
                if (_tmp_12 == null) {
                    stmt.bindNull(51);
                } else {
                    stmt.bindString(51, _tmp_12);
                }
                // preventUserReportStatus uses the nullable Boolean mapping at position 52.
                Integer _tmp_13 = value.getPreventUserReportStatus() == null ? null : Integer.valueOf(value.getPreventUserReportStatus().booleanValue() ? 1 : 0);
                if (_tmp_13 == null) {
                    stmt.bindNull(52);
                } else {
                    stmt.bindLong(52, _tmp_13.intValue());
                }
                // fieldValue goes to text through Converters.fromFieldValue and comes back through
                // toFieldValue. As with the other converters, a null string is stored as NULL.
                String _tmp_14 = FieldRecord.Converters.fromFieldValue(value.getFieldValue());
                if (_tmp_14 == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindString(53, _tmp_14);
                }
                // lastStatus is null-tested here, so the null branch of __Status_enumToString is
                // not reached on this path. A non-null status is stored as its constant name, for
                // example Status.Pending becomes the text Pending.
                if (value.getLastStatus() == null) {
                    stmt.bindNull(54);
                } else {
                    stmt.bindString(54, FieldRecordDao_Impl.this.__Status_enumToString(value.getLastStatus()));
                }
            }
        };
        // Update counterpart of the insertion adapter. It overwrites every column of the row whose
        // id matches the record, so a caller changing a single property still has to pass a fully
        // populated record.
        this.__updateAdapterOfFieldRecord = new EntityDeletionOrUpdateAdapter<FieldRecord>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail this statement with an exception.
                // Because the update methods then never reach setTransactionSuccessful, their
                // transaction is rolled back. The 55th placeholder is the WHERE id. A record whose
                // id matches no row changes nothing and raises no error.
                return "UPDATE OR ABORT `FieldRecord` SET `isHidden` = ?,`isMandatoryPresented` = ?,`templateId` = ?,`title` = ?,`id` = ?,`type` = ?,`value` = ?,`cols` = ?,`rows` = ?,`order` = ?,`selectedValues` = ?,`values` = ?,`maxlength` = ?,`repeatdirection` = ?,`showinopenmissionclient` = ?,`mandatory` = ?,`readonly` = ?,`pdfFieldName` = ?,`historyItemsCount` = ?,`wspath` = ?,`wsurl` = ?,`ismulti` = ?,`isautocomplete` = ?,`targetControlID` = ?,`filterType` = ?,`wSvalue` = ?,`colspan` = ?,`conditions` = ?,`showinopenmission` = ?,`maxTextLength` = ?,`disable` = ?,`selecte` = ?,`autocompletedatasource` = ?,`searchable` = ?,`wStext` = ?,`showInClient` = ?,`showInReport` = ?,`showInServer` = ?,`xmlNodeName` = ?,`parsedValue` = ?,`sectionHeader` = ?,`isRequired` = ?,`isMobileRequired` = ?,`dataItem` = ?,`extenders` = ?,`assetTypeId` = ?,`updateTime` = ?,`setAsTitlename` = ?,`searchableField` = ?,`previewImageURL` = ?,`controlToCompareTo` = ?,`preventUserReportStatus` = ?,`fieldValue` = ?,`lastStatus` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FieldRecord value) {
                stmt.bindLong(1, value.isHidden() ? 1L : 0L);
                stmt.bindLong(2, value.isMandatoryPresented() ? 1L : 0L);
                stmt.bindLong(3, value.getTemplateId());
                if (value.getTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTitle());
                }
                // id sits in the SET list as well as the WHERE clause. Both are filled from
                // getId(), so the matched row keeps the same id rather than being renumbered.
                stmt.bindLong(5, value.getId());
                if (value.getType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getType());
                }
                if (value.getValue() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getValue());
                }
                if (value.getCols() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getCols().intValue());
                }
                if (value.getRows() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.getRows().intValue());
                }
                stmt.bindLong(10, value.getOrder());
                if (value.getSelectedValues() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getSelectedValues());
                }
                String _tmp = FieldRecord.Converters.fromValues(value.getValues());
                if (_tmp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp);
                }
                if (value.getMaxlength() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getMaxlength());
                }
                if (value.getRepeatdirection() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getRepeatdirection());
                }
                // Position 15 again takes getShowInReporter(), matching the insert binder so that
                // an update leaves this column holding the same property an insert would.
                Integer _tmp_1 = value.getShowInReporter() == null ? null : Integer.valueOf(value.getShowInReporter().booleanValue() ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, _tmp_1.intValue());
                }
                Integer _tmp_2 = value.getMandatory() == null ? null : Integer.valueOf(value.getMandatory().booleanValue() ? 1 : 0);
                if (_tmp_2 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, _tmp_2.intValue());
                }
                Integer _tmp_3 = value.getReadonly() == null ? null : Integer.valueOf(value.getReadonly().booleanValue() ? 1 : 0);
                if (_tmp_3 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, _tmp_3.intValue());
                }
                if (value.getPdfFieldName() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getPdfFieldName());
                }
                if (value.getHistoryItemsCount() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getHistoryItemsCount().intValue());
                }
                if (value.getWspath() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getWspath());
                }
                if (value.getWsurl() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getWsurl());
                }
                Integer _tmp_4 = value.getIsmulti() == null ? null : Integer.valueOf(value.getIsmulti().booleanValue() ? 1 : 0);
                if (_tmp_4 == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindLong(22, _tmp_4.intValue());
                }
                Integer _tmp_5 = value.getIsautocomplete() == null ? null : Integer.valueOf(value.getIsautocomplete().booleanValue() ? 1 : 0);
                if (_tmp_5 == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindLong(23, _tmp_5.intValue());
                }
                if (value.getTargetControlID() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getTargetControlID());
                }
                if (value.getFilterType() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getFilterType());
                }
                if (value.getWSvalue() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getWSvalue());
                }
                if (value.getColspan() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getColspan());
                }
                if (value.getConditions() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getConditions());
                }
                if (value.getShowinopenmission() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getShowinopenmission());
                }
                if (value.getMaxTextLength() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.getMaxTextLength());
                }
                if (value.getDisable() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.getDisable());
                }
                if (value.getSelecte() == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, value.getSelecte());
                }
                if (value.getAutocompletedatasource() == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.getAutocompletedatasource());
                }
                if (value.getSearchable() == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, value.getSearchable());
                }
                if (value.getWStext() == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindString(35, value.getWStext());
                }
                Integer _tmp_6 = value.getShowInClient() == null ? null : Integer.valueOf(value.getShowInClient().booleanValue() ? 1 : 0);
                if (_tmp_6 == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindLong(36, _tmp_6.intValue());
                }
                Integer _tmp_7 = value.getShowInReport() == null ? null : Integer.valueOf(value.getShowInReport().booleanValue() ? 1 : 0);
                if (_tmp_7 == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindLong(37, _tmp_7.intValue());
                }
                Integer _tmp_8 = value.getShowInServer() == null ? null : Integer.valueOf(value.getShowInServer().booleanValue() ? 1 : 0);
                if (_tmp_8 == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindLong(38, _tmp_8.intValue());
                }
                if (value.getXmlNodeName() == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, value.getXmlNodeName());
                }
                if (value.getParsedValue() == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.getParsedValue());
                }
                if (value.getSectionHeader() == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, value.getSectionHeader());
                }
                Integer _tmp_9 = value.isRequired() == null ? null : Integer.valueOf(value.isRequired().booleanValue() ? 1 : 0);
                if (_tmp_9 == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindLong(42, _tmp_9.intValue());
                }
                Integer _tmp_10 = value.isMobileRequired() == null ? null : Integer.valueOf(value.isMobileRequired().booleanValue() ? 1 : 0);
                if (_tmp_10 == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindLong(43, _tmp_10.intValue());
                }
                if (value.getDataItem() == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindString(44, value.getDataItem());
                }
                // The same extender converter as on insert, so an updated row is stored in the
                // same text form that get and all expect to parse.
                String _tmp_11 = FieldRecord.Converters.fromDynamicFieldExtenderTypeList(value.getExtenders());
                if (_tmp_11 == null) {
                    stmt.bindNull(45);
                } else {
                    stmt.bindString(45, _tmp_11);
                }
                if (value.getAssetTypeId() == null) {
                    stmt.bindNull(46);
                } else {
                    stmt.bindString(46, value.getAssetTypeId());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(47);
                } else {
                    stmt.bindString(47, value.getUpdateTime());
                }
                if (value.getSetAsTitlename() == null) {
                    stmt.bindNull(48);
                } else {
                    stmt.bindString(48, value.getSetAsTitlename());
                }
                if (value.getSearchableField() == null) {
                    stmt.bindNull(49);
                } else {
                    stmt.bindString(49, value.getSearchableField());
                }
                if (value.getPreviewImageURL() == null) {
                    stmt.bindNull(50);
                } else {
                    stmt.bindString(50, value.getPreviewImageURL());
                }
                String _tmp_12 = FieldRecord.Converters.fromControlToCompareTo(value.getControlToCompareTo());
                if (_tmp_12 == null) {
                    stmt.bindNull(51);
                } else {
                    stmt.bindString(51, _tmp_12);
                }
                Integer _tmp_13 = value.getPreventUserReportStatus() == null ? null : Integer.valueOf(value.getPreventUserReportStatus().booleanValue() ? 1 : 0);
                if (_tmp_13 == null) {
                    stmt.bindNull(52);
                } else {
                    stmt.bindLong(52, _tmp_13.intValue());
                }
                String _tmp_14 = FieldRecord.Converters.fromFieldValue(value.getFieldValue());
                if (_tmp_14 == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindString(53, _tmp_14);
                }
                if (value.getLastStatus() == null) {
                    stmt.bindNull(54);
                } else {
                    // The status name is written the same way as on insert. This keeps rows
                    // written by insert and by update readable by the same string-to-enum switch.
                    stmt.bindString(54, FieldRecordDao_Impl.this.__Status_enumToString(value.getLastStatus()));
                }
                // Position 55 fills WHERE `id` = ?. For example, a record with id 7 changes only
                // the row whose id is 7; if no such row exists, handle counts 0 and the table is
                // untouched.
                stmt.bindLong(55, value.getId());
            }
        };
        // Compiled once and shared. Only one caller at a time gets this instance from acquire, and
        // each caller must hand it back with release.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so this removes every row of the table whatever its
                // templateId. SQLite matches table names without regard to case, so fieldRecord
                // here and FieldRecord in the other statements name the same table.
                return "DELETE FROM fieldRecord";
            }
        };
    }

    /**
     * Reports that this DAO declares no extra type converters. The conversions above call
     * FieldRecord.Converters and the two private Status helpers directly.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Suspends the caller until the row is written. The true argument asks CoroutinesRoom to run
     * the Callable as transactional work on the database's transaction executor rather than the
     * query executor.
     */
    @Override
    public Object insert(final FieldRecord obj, Continuation<? super Long> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // Opens a transaction that commits only if setTransactionSuccessful is reached. An
                // exception from the insert skips that call, so endTransaction in the finally
                // block rolls the write back and the exception reaches the caller.
                FieldRecordDao_Impl.this.__db.beginTransaction();
                try {
                    // Returns the SQLite row id of the written row. When OR REPLACE removed a
                    // conflicting row first, the id returned is that of the newly inserted row.
                    long _result = FieldRecordDao_Impl.this.__insertionAdapterOfFieldRecord.insertAndReturnId(obj);
                    FieldRecordDao_Impl.this.__db.setTransactionSuccessful();
                    return Long.valueOf(_result);
                } finally {
                    FieldRecordDao_Impl.this.__db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Writes every record of the list inside one transaction, so either all rows commit or, on an
     * exception, none do. The returned array holds one row id per record in list order. For
     * example, a list of three records gives an array of length three whose first entry belongs to
     * the first record.
     */
    @Override
    public Object insertAll(final List<FieldRecord> obj, Continuation<? super long[]> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<long[]>() {
            @Override
            public long[] call() throws Exception {
                FieldRecordDao_Impl.this.__db.beginTransaction();
                try {
                    // Each record is bound and executed through the same compiled insert
                    // statement. A record failing midway stops the loop, and the rows written
                    // before it are rolled back together with it.
                    long[] _result = FieldRecordDao_Impl.this.__insertionAdapterOfFieldRecord.insertAndReturnIdsArray(obj);
                    FieldRecordDao_Impl.this.__db.setTransactionSuccessful();
                    return _result;
                } finally {
                    FieldRecordDao_Impl.this.__db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Completes with Unit and drops the affected-row count that handle computes. A caller
     * therefore cannot tell whether any row actually matched the record's id.
     */
    @Override
    public Object update(final FieldRecord obj, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                FieldRecordDao_Impl.this.__db.beginTransaction();
                try {
                    // handle binds the record's 55 values and runs the update once. With no
                    // matching id this is not an error, and the empty transaction still commits.
                    FieldRecordDao_Impl.this.__updateAdapterOfFieldRecord.handle(obj);
                    FieldRecordDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FieldRecordDao_Impl.this.__db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Updates every record in one transaction and completes with the total number of rows changed.
     * That lets a caller detect records whose id matched nothing.
     */
    @Override
    public Object update(final List<FieldRecord> obj, Continuation<? super Integer> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                FieldRecordDao_Impl.this.__db.beginTransaction();
                try {
                    // handleMultiple runs the update once per record and sums the changed-row
                    // counts; adding 0 leaves that sum as it is. For records with ids 1, 2 and 9
                    // where only 1 and 2 exist, the result is 2. If any record throws,
                    // setTransactionSuccessful is skipped and every earlier update of the list is
                    // rolled back as well.
                    int _total = FieldRecordDao_Impl.this.__updateAdapterOfFieldRecord.handleMultiple(obj) + 0;
                    FieldRecordDao_Impl.this.__db.setTransactionSuccessful();
                    return Integer.valueOf(_total);
                } finally {
                    FieldRecordDao_Impl.this.__db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Unlike the other methods this is a blocking call with no Continuation. It runs the delete on
     * whichever thread calls it and returns only after the table is empty.
     */
    @Override
    public void delete() {
        // Throws if the calling thread is inside a suspending transaction started through Room's
        // coroutine API, where a blocking call such as this is not allowed. The check runs before
        // anything is acquired, so a rejected call leaves no statement or transaction open.
        this.__db.assertNotSuspendingTransaction();
        // Borrows the shared compiled DELETE. It must be paired with release in the finally block
        // below, or later calls would have to compile a fresh statement.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
        this.__db.beginTransaction();
        try {
            // The number of deleted rows is ignored. Clearing an already empty table is not an
            // error and still commits.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            // endTransaction runs first, committing or rolling back, and only then is the
            // statement returned. Having both in finally means a failed delete still ends its
            // transaction and frees the statement for the next call.
            this.__db.endTransaction();
            this.__preparedStmtOfDelete.release(_stmt);
        }
    }

    /**
     * Loads every record whose templateId equals the argument, in whatever order SQLite yields
     * them, since the query has no ORDER BY. When nothing matches, the result is an empty list,
     * not null.
     */
    @Override
    public Object get(final int templateId, Continuation<? super List<FieldRecord>> $completion) {
        // Takes a pooled query object sized for one argument. The Callable's finally block
        // releases it after the cursor has been read, so it is not reused while this query still
        // needs it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM fieldRecord WHERE (fieldRecord.`templateId` = ?)", 1);
        // The argument is bound before the Callable runs, so the query already carries its filter
        // when it reaches the executor. For example, templateId 12 selects only rows stored with
        // templateId 12.
        _statement.bindLong(1, templateId);
        // Created for this call and passed to CoroutinesRoom.execute, which ties it to the calling
        // coroutine's cancellation.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The false argument runs the read without opening a transaction. The Callable does the
        // query and the mapping and returns the finished list, which resumes the caller.
        return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<FieldRecord>>() {
            @Override
            public List<FieldRecord> call() throws Exception {
                // The false argument reads straight from the database cursor instead of first
                // copying its rows into memory.
                Cursor _cursor = DBUtil.query(FieldRecordDao_Impl.this.__db, _statement, false, null);
                try {
                    // Resolves each column's index once before the loop, by name, so the row reads
                    // use fixed positions and the column order of SELECT * does not matter. A
                    // missing column makes getColumnIndexOrThrow throw, which fails the whole call
                    // before any row is read.
                    int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
                    int _cursorIndexOfIsMandatoryPresented = CursorUtil.getColumnIndexOrThrow(_cursor, "isMandatoryPresented");
                    int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
                    int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    int _cursorIndexOfCols = CursorUtil.getColumnIndexOrThrow(_cursor, "cols");
                    int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
                    int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
                    int _cursorIndexOfSelectedValues = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedValues");
                    int _cursorIndexOfValues = CursorUtil.getColumnIndexOrThrow(_cursor, "values");
                    int _cursorIndexOfMaxlength = CursorUtil.getColumnIndexOrThrow(_cursor, "maxlength");
                    int _cursorIndexOfRepeatdirection = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatdirection");
                    int _cursorIndexOfShowinopenmissionclient = CursorUtil.getColumnIndexOrThrow(_cursor, "showinopenmissionclient");
                    int _cursorIndexOfMandatory = CursorUtil.getColumnIndexOrThrow(_cursor, "mandatory");
                    int _cursorIndexOfReadonly = CursorUtil.getColumnIndexOrThrow(_cursor, "readonly");
                    int _cursorIndexOfPdfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfFieldName");
                    int _cursorIndexOfHistoryItemsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "historyItemsCount");
                    int _cursorIndexOfWspath = CursorUtil.getColumnIndexOrThrow(_cursor, "wspath");
                    int _cursorIndexOfWsurl = CursorUtil.getColumnIndexOrThrow(_cursor, "wsurl");
                    int _cursorIndexOfIsmulti = CursorUtil.getColumnIndexOrThrow(_cursor, "ismulti");
                    int _cursorIndexOfIsautocomplete = CursorUtil.getColumnIndexOrThrow(_cursor, "isautocomplete");
                    int _cursorIndexOfTargetControlID = CursorUtil.getColumnIndexOrThrow(_cursor, "targetControlID");
                    int _cursorIndexOfFilterType = CursorUtil.getColumnIndexOrThrow(_cursor, "filterType");
                    int _cursorIndexOfWSvalue = CursorUtil.getColumnIndexOrThrow(_cursor, "wSvalue");
                    int _cursorIndexOfColspan = CursorUtil.getColumnIndexOrThrow(_cursor, "colspan");
                    int _cursorIndexOfConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "conditions");
                    int _cursorIndexOfShowinopenmission = CursorUtil.getColumnIndexOrThrow(_cursor, "showinopenmission");
                    int _cursorIndexOfMaxTextLength = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTextLength");
                    int _cursorIndexOfDisable = CursorUtil.getColumnIndexOrThrow(_cursor, "disable");
                    int _cursorIndexOfSelecte = CursorUtil.getColumnIndexOrThrow(_cursor, "selecte");
                    int _cursorIndexOfAutocompletedatasource = CursorUtil.getColumnIndexOrThrow(_cursor, "autocompletedatasource");
                    int _cursorIndexOfSearchable = CursorUtil.getColumnIndexOrThrow(_cursor, "searchable");
                    int _cursorIndexOfWStext = CursorUtil.getColumnIndexOrThrow(_cursor, "wStext");
                    int _cursorIndexOfShowInClient = CursorUtil.getColumnIndexOrThrow(_cursor, "showInClient");
                    int _cursorIndexOfShowInReport = CursorUtil.getColumnIndexOrThrow(_cursor, "showInReport");
                    int _cursorIndexOfShowInServer = CursorUtil.getColumnIndexOrThrow(_cursor, "showInServer");
                    int _cursorIndexOfXmlNodeName = CursorUtil.getColumnIndexOrThrow(_cursor, "xmlNodeName");
                    int _cursorIndexOfParsedValue = CursorUtil.getColumnIndexOrThrow(_cursor, "parsedValue");
                    int _cursorIndexOfSectionHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionHeader");
                    int _cursorIndexOfIsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "isRequired");
                    int _cursorIndexOfIsMobileRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "isMobileRequired");
                    int _cursorIndexOfDataItem = CursorUtil.getColumnIndexOrThrow(_cursor, "dataItem");
                    int _cursorIndexOfExtenders = CursorUtil.getColumnIndexOrThrow(_cursor, "extenders");
                    int _cursorIndexOfAssetTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "assetTypeId");
                    int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
                    int _cursorIndexOfSetAsTitlename = CursorUtil.getColumnIndexOrThrow(_cursor, "setAsTitlename");
                    int _cursorIndexOfSearchableField = CursorUtil.getColumnIndexOrThrow(_cursor, "searchableField");
                    int _cursorIndexOfPreviewImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "previewImageURL");
                    int _cursorIndexOfControlToCompareTo = CursorUtil.getColumnIndexOrThrow(_cursor, "controlToCompareTo");
                    int _cursorIndexOfPreventUserReportStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "preventUserReportStatus");
                    int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldValue");
                    int _cursorIndexOfLastStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastStatus");
                    // Pre-sizing the list to the cursor's row count avoids regrowing it while rows
                    // are added. A count of 0 gives an empty list that is returned as is.
                    List<FieldRecord> _result = new ArrayList<>(_cursor.getCount());
                    // moveToNext steps from before the first row to each row in turn and returns
                    // false after the last one, so an empty cursor skips the body entirely.
                    while (_cursor.moveToNext()) {
                        // The two primitive flags come back as true for any non-zero value, for
                        // example a stored 1 or 2. Only 0 gives false.
                        boolean _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
                        boolean _tmpIsMandatoryPresented = _cursor.getInt(_cursorIndexOfIsMandatoryPresented) != 0;
                        // templateId, id and order are read with getInt to match the ints the
                        // constructor takes.
                        int _tmpTemplateId = _cursor.getInt(_cursorIndexOfTemplateId);
                        // Each nullable text column is tested with isNull first, so a NULL becomes
                        // a Java null rather than whatever getString would yield for it.
                        String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                        int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
                        String _tmpValue = _cursor.isNull(_cursorIndexOfValue) ? null : _cursor.getString(_cursorIndexOfValue);
                        // cols and rows keep NULL distinct from 0 by testing isNull before boxing
                        // the int.
                        Integer _tmpCols = _cursor.isNull(_cursorIndexOfCols) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCols));
                        Integer _tmpRows = _cursor.isNull(_cursorIndexOfRows) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfRows));
                        int _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                        String _tmpSelectedValues = _cursor.isNull(_cursorIndexOfSelectedValues) ? null : _cursor.getString(_cursorIndexOfSelectedValues);
                        // The stored text, or null for NULL, goes to Converters.toValues. Whatever
                        // that converter returns, including its answer for null, becomes the
                        // values property unchanged.
                        List<FieldRecord.Value> _tmpValues = FieldRecord.Converters.toValues(_cursor.isNull(_cursorIndexOfValues) ? null : _cursor.getString(_cursorIndexOfValues));
                        String _tmpMaxlength = _cursor.isNull(_cursorIndexOfMaxlength) ? null : _cursor.getString(_cursorIndexOfMaxlength);
                        String _tmpRepeatdirection = _cursor.isNull(_cursorIndexOfRepeatdirection) ? null : _cursor.getString(_cursorIndexOfRepeatdirection);
                        // Nullable Booleans take two steps: NULL stays null, otherwise 0 becomes
                        // false and anything else true, so a stored 1 gives Boolean.TRUE. This
                        // column, showinopenmissionclient, holds what the binders took from
                        // getShowInReporter().
                        Integer _tmp = _cursor.isNull(_cursorIndexOfShowinopenmissionclient) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfShowinopenmissionclient));
                        Boolean _tmpShowinopenmissionclient = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                        Integer _tmp2 = _cursor.isNull(_cursorIndexOfMandatory) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfMandatory));
                        Boolean _tmpMandatory = _tmp2 == null ? null : Boolean.valueOf(_tmp2.intValue() != 0);
                        Integer _tmp3 = _cursor.isNull(_cursorIndexOfReadonly) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfReadonly));
                        Boolean _tmpReadonly = _tmp3 == null ? null : Boolean.valueOf(_tmp3.intValue() != 0);
                        String _tmpPdfFieldName = _cursor.isNull(_cursorIndexOfPdfFieldName) ? null : _cursor.getString(_cursorIndexOfPdfFieldName);
                        // historyItemsCount mirrors cols and rows: NULL stays null and any stored
                        // number is boxed as an Integer.
                        Integer _tmpHistoryItemsCount = _cursor.isNull(_cursorIndexOfHistoryItemsCount) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfHistoryItemsCount));
                        String _tmpWspath = _cursor.isNull(_cursorIndexOfWspath) ? null : _cursor.getString(_cursorIndexOfWspath);
                        String _tmpWsurl = _cursor.isNull(_cursorIndexOfWsurl) ? null : _cursor.getString(_cursorIndexOfWsurl);
                        Integer _tmp4 = _cursor.isNull(_cursorIndexOfIsmulti) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsmulti));
                        Boolean _tmpIsmulti = _tmp4 == null ? null : Boolean.valueOf(_tmp4.intValue() != 0);
                        Integer _tmp5 = _cursor.isNull(_cursorIndexOfIsautocomplete) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsautocomplete));
                        Boolean _tmpIsautocomplete = _tmp5 == null ? null : Boolean.valueOf(_tmp5.intValue() != 0);
                        // Positions 24 to 35 of the table are read back as plain strings, the
                        // reverse of the bind block that wrote them.
                        String _tmpTargetControlID = _cursor.isNull(_cursorIndexOfTargetControlID) ? null : _cursor.getString(_cursorIndexOfTargetControlID);
                        String _tmpFilterType = _cursor.isNull(_cursorIndexOfFilterType) ? null : _cursor.getString(_cursorIndexOfFilterType);
                        String _tmpWSvalue = _cursor.isNull(_cursorIndexOfWSvalue) ? null : _cursor.getString(_cursorIndexOfWSvalue);
                        String _tmpColspan = _cursor.isNull(_cursorIndexOfColspan) ? null : _cursor.getString(_cursorIndexOfColspan);
                        String _tmpConditions = _cursor.isNull(_cursorIndexOfConditions) ? null : _cursor.getString(_cursorIndexOfConditions);
                        String _tmpShowinopenmission = _cursor.isNull(_cursorIndexOfShowinopenmission) ? null : _cursor.getString(_cursorIndexOfShowinopenmission);
                        String _tmpMaxTextLength = _cursor.isNull(_cursorIndexOfMaxTextLength) ? null : _cursor.getString(_cursorIndexOfMaxTextLength);
                        String _tmpDisable = _cursor.isNull(_cursorIndexOfDisable) ? null : _cursor.getString(_cursorIndexOfDisable);
                        String _tmpSelecte = _cursor.isNull(_cursorIndexOfSelecte) ? null : _cursor.getString(_cursorIndexOfSelecte);
                        String _tmpAutocompletedatasource = _cursor.isNull(_cursorIndexOfAutocompletedatasource) ? null : _cursor.getString(_cursorIndexOfAutocompletedatasource);
                        String _tmpSearchable = _cursor.isNull(_cursorIndexOfSearchable) ? null : _cursor.getString(_cursorIndexOfSearchable);
                        String _tmpWStext = _cursor.isNull(_cursorIndexOfWStext) ? null : _cursor.getString(_cursorIndexOfWStext);
                        Integer _tmp6 = _cursor.isNull(_cursorIndexOfShowInClient) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfShowInClient));
                        Boolean _tmpShowInClient = _tmp6 == null ? null : Boolean.valueOf(_tmp6.intValue() != 0);
                        Integer _tmp7 = _cursor.isNull(_cursorIndexOfShowInReport) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfShowInReport));
                        Boolean _tmpShowInReport = _tmp7 == null ? null : Boolean.valueOf(_tmp7.intValue() != 0);
                        Integer _tmp8 = _cursor.isNull(_cursorIndexOfShowInServer) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfShowInServer));
                        Boolean _tmpShowInServer = _tmp8 == null ? null : Boolean.valueOf(_tmp8.intValue() != 0);
                        String _tmpXmlNodeName = _cursor.isNull(_cursorIndexOfXmlNodeName) ? null : _cursor.getString(_cursorIndexOfXmlNodeName);
                        String _tmpParsedValue = _cursor.isNull(_cursorIndexOfParsedValue) ? null : _cursor.getString(_cursorIndexOfParsedValue);
                        String _tmpSectionHeader = _cursor.isNull(_cursorIndexOfSectionHeader) ? null : _cursor.getString(_cursorIndexOfSectionHeader);
                        Integer _tmp9 = _cursor.isNull(_cursorIndexOfIsRequired) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsRequired));
                        Boolean _tmpIsRequired = _tmp9 == null ? null : Boolean.valueOf(_tmp9.intValue() != 0);
                        Integer _tmp10 = _cursor.isNull(_cursorIndexOfIsMobileRequired) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsMobileRequired));
                        Boolean _tmpIsMobileRequired = _tmp10 == null ? null : Boolean.valueOf(_tmp10.intValue() != 0);
                        String _tmpDataItem = _cursor.isNull(_cursorIndexOfDataItem) ? null : _cursor.getString(_cursorIndexOfDataItem);
                        // The extenders text is parsed back into a list of
                        // DynamicFieldExtenderType by the matching converter, which receives null
                        // when the column is NULL.
                        List<FieldRecord.DynamicFieldExtenderType> _tmpExtenders = FieldRecord.Converters.toDynamicFieldExtenderTypeList(_cursor.isNull(_cursorIndexOfExtenders) ? null : _cursor.getString(_cursorIndexOfExtenders));
                        String _tmpAssetTypeId = _cursor.isNull(_cursorIndexOfAssetTypeId) ? null : _cursor.getString(_cursorIndexOfAssetTypeId);
                        String _tmpUpdateTime = _cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getString(_cursorIndexOfUpdateTime);
                        String _tmpSetAsTitlename = _cursor.isNull(_cursorIndexOfSetAsTitlename) ? null : _cursor.getString(_cursorIndexOfSetAsTitlename);
                        String _tmpSearchableField = _cursor.isNull(_cursorIndexOfSearchableField) ? null : _cursor.getString(_cursorIndexOfSearchableField);
                        String _tmpPreviewImageURL = _cursor.isNull(_cursorIndexOfPreviewImageURL) ? null : _cursor.getString(_cursorIndexOfPreviewImageURL);
                        // The controlToCompareTo object is rebuilt from its stored text, the
                        // reverse of fromControlToCompareTo in the binders.
                        FieldRecord.ControlToCompareTo _tmpControlToCompareTo = FieldRecord.Converters.toControlToCompareTo(_cursor.isNull(_cursorIndexOfControlToCompareTo) ? null : _cursor.getString(_cursorIndexOfControlToCompareTo));
                        Integer _tmp11 = _cursor.isNull(_cursorIndexOfPreventUserReportStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfPreventUserReportStatus));
                        Boolean _tmpPreventUserReportStatus = _tmp11 == null ? null : Boolean.valueOf(_tmp11.intValue() != 0);
                        // fieldValue is rebuilt through toFieldValue, the counterpart of
                        // fromFieldValue used when writing.
                        FieldRecord.FieldValue _tmpFieldValue = FieldRecord.Converters.toFieldValue(_cursor.isNull(_cursorIndexOfFieldValue) ? null : _cursor.getString(_cursorIndexOfFieldValue));
                        // The constructor takes 53 values in column order; lastStatus is not among
                        // them and is set just below. The argument order must match the
                        // constructor's parameter order exactly, because many neighbouring
                        // parameters share a type and a swap would still compile while silently
                        // mixing up columns.
                        FieldRecord _item = new FieldRecord(_tmpIsHidden, _tmpIsMandatoryPresented, _tmpTemplateId, _tmpTitle, _tmpId, _tmpType, _tmpValue, _tmpCols, _tmpRows, _tmpOrder, _tmpSelectedValues, _tmpValues, _tmpMaxlength, _tmpRepeatdirection, _tmpShowinopenmissionclient, _tmpMandatory, _tmpReadonly, _tmpPdfFieldName, _tmpHistoryItemsCount, _tmpWspath, _tmpWsurl, _tmpIsmulti, _tmpIsautocomplete, _tmpTargetControlID, _tmpFilterType, _tmpWSvalue, _tmpColspan, _tmpConditions, _tmpShowinopenmission, _tmpMaxTextLength, _tmpDisable, _tmpSelecte, _tmpAutocompletedatasource, _tmpSearchable, _tmpWStext, _tmpShowInClient, _tmpShowInReport, _tmpShowInServer, _tmpXmlNodeName, _tmpParsedValue, _tmpSectionHeader, _tmpIsRequired, _tmpIsMobileRequired, _tmpDataItem, _tmpExtenders, _tmpAssetTypeId, _tmpUpdateTime, _tmpSetAsTitlename, _tmpSearchableField, _tmpPreviewImageURL, _tmpControlToCompareTo, _tmpPreventUserReportStatus, _tmpFieldValue);
                        // lastStatus is read with getString and no isNull test, then mapped back
                        // to its Status constant. A stored name not listed in
                        // __Status_stringToEnum throws inside the loop, which fails the whole load
                        // rather than skipping that row.
                        _item.setLastStatus(FieldRecordDao_Impl.this.__Status_stringToEnum(_cursor.getString(_cursorIndexOfLastStatus)));
                        _result.add(_item);
                    }
                    // Returns the list built from all rows in cursor order. Every element is a
                    // freshly constructed FieldRecord.
                    return _result;
                } finally {
                    // Closing the cursor and releasing the pooled query happen in finally, so a
                    // mapping exception such as an unknown status name still frees both before it
                    // reaches the caller.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Loads every record in the table regardless of templateId, again in no guaranteed order. An
     * empty table yields an empty list.
     */
    @Override
    public Object all(Continuation<? super List<FieldRecord>> $completion) {
        // The pooled query is sized for zero arguments, and nothing is bound before execution.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM fieldRecord", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<FieldRecord>>() {
            @Override
            public List<FieldRecord> call() throws Exception {
                // Reads the whole table through the same uncopied cursor path that get uses.
                Cursor _cursor = DBUtil.query(FieldRecordDao_Impl.this.__db, _statement, false, null);
                try {
                    // The column lookups repeat those in get. A renamed or removed column has to
                    // be changed in both places, as well as in the two binders.
                    int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
                    int _cursorIndexOfIsMandatoryPresented = CursorUtil.getColumnIndexOrThrow(_cursor, "isMandatoryPresented");
                    int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
                    int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    int _cursorIndexOfCols = CursorUtil.getColumnIndexOrThrow(_cursor, "cols");
                    int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
                    int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
                    int _cursorIndexOfSelectedValues = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedValues");
                    int _cursorIndexOfValues = CursorUtil.getColumnIndexOrThrow(_cursor, "values");
                    int _cursorIndexOfMaxlength = CursorUtil.getColumnIndexOrThrow(_cursor, "maxlength");
                    int _cursorIndexOfRepeatdirection = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatdirection");
                    int _cursorIndexOfShowinopenmissionclient = CursorUtil.getColumnIndexOrThrow(_cursor, "showinopenmissionclient");
                    int _cursorIndexOfMandatory = CursorUtil.getColumnIndexOrThrow(_cursor, "mandatory");
                    int _cursorIndexOfReadonly = CursorUtil.getColumnIndexOrThrow(_cursor, "readonly");
                    int _cursorIndexOfPdfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfFieldName");
                    int _cursorIndexOfHistoryItemsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "historyItemsCount");
                    int _cursorIndexOfWspath = CursorUtil.getColumnIndexOrThrow(_cursor, "wspath");
                    int _cursorIndexOfWsurl = CursorUtil.getColumnIndexOrThrow(_cursor, "wsurl");
                    int _cursorIndexOfIsmulti = CursorUtil.getColumnIndexOrThrow(_cursor, "ismulti");
                    int _cursorIndexOfIsautocomplete = CursorUtil.getColumnIndexOrThrow(_cursor, "isautocomplete");
                    int _cursorIndexOfTargetControlID = CursorUtil.getColumnIndexOrThrow(_cursor, "targetControlID");
                    int _cursorIndexOfFilterType = CursorUtil.getColumnIndexOrThrow(_cursor, "filterType");
                    int _cursorIndexOfWSvalue = CursorUtil.getColumnIndexOrThrow(_cursor, "wSvalue");
                    int _cursorIndexOfColspan = CursorUtil.getColumnIndexOrThrow(_cursor, "colspan");
                    int _cursorIndexOfConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "conditions");
                    int _cursorIndexOfShowinopenmission = CursorUtil.getColumnIndexOrThrow(_cursor, "showinopenmission");
                    int _cursorIndexOfMaxTextLength = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTextLength");
                    int _cursorIndexOfDisable = CursorUtil.getColumnIndexOrThrow(_cursor, "disable");
                    int _cursorIndexOfSelecte = CursorUtil.getColumnIndexOrThrow(_cursor, "selecte");
                    int _cursorIndexOfAutocompletedatasource = CursorUtil.getColumnIndexOrThrow(_cursor, "autocompletedatasource");
                    int _cursorIndexOfSearchable = CursorUtil.getColumnIndexOrThrow(_cursor, "searchable");
                    int _cursorIndexOfWStext = CursorUtil.getColumnIndexOrThrow(_cursor, "wStext");
                    int _cursorIndexOfShowInClient = CursorUtil.getColumnIndexOrThrow(_cursor, "showInClient");
                    int _cursorIndexOfShowInReport = CursorUtil.getColumnIndexOrThrow(_cursor, "showInReport");
                    int _cursorIndexOfShowInServer = CursorUtil.getColumnIndexOrThrow(_cursor, "showInServer");
                    int _cursorIndexOfXmlNodeName = CursorUtil.getColumnIndexOrThrow(_cursor, "xmlNodeName");
                    int _cursorIndexOfParsedValue = CursorUtil.getColumnIndexOrThrow(_cursor, "parsedValue");
                    int _cursorIndexOfSectionHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionHeader");
                    int _cursorIndexOfIsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "isRequired");
                    int _cursorIndexOfIsMobileRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "isMobileRequired");
                    int _cursorIndexOfDataItem = CursorUtil.getColumnIndexOrThrow(_cursor, "dataItem");
                    int _cursorIndexOfExtenders = CursorUtil.getColumnIndexOrThrow(_cursor, "extenders");
                    int _cursorIndexOfAssetTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "assetTypeId");
                    int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
                    int _cursorIndexOfSetAsTitlename = CursorUtil.getColumnIndexOrThrow(_cursor, "setAsTitlename");
                    int _cursorIndexOfSearchableField = CursorUtil.getColumnIndexOrThrow(_cursor, "searchableField");
                    int _cursorIndexOfPreviewImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "previewImageURL");
                    int _cursorIndexOfControlToCompareTo = CursorUtil.getColumnIndexOrThrow(_cursor, "controlToCompareTo");
                    int _cursorIndexOfPreventUserReportStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "preventUserReportStatus");
                    int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldValue");
                    int _cursorIndexOfLastStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastStatus");
                    // Sized from the number of rows in the whole table, since no filter narrows
                    // the result.
                    List<FieldRecord> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // The per-row decoding below repeats get exactly, so a change to one loop
                        // must be copied to the other or the two methods would build different
                        // objects from the same row.
                        boolean _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
                        boolean _tmpIsMandatoryPresented = _cursor.getInt(_cursorIndexOfIsMandatoryPresented) != 0;
                        int _tmpTemplateId = _cursor.getInt(_cursorIndexOfTemplateId);
                        String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                        int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
                        String _tmpValue = _cursor.isNull(_cursorIndexOfValue) ? null : _cursor.getString(_cursorIndexOfValue);
                        Integer _tmpCols = _cursor.isNull(_cursorIndexOfCols) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCols));
                        Integer _tmpRows = _cursor.isNull(_cursorIndexOfRows) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfRows));
                        int _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                        String _tmpSelectedValues = _cursor.isNull(_cursorIndexOfSelectedValues) ? null : _cursor.getString(_cursorIndexOfSelectedValues);
                        List<FieldRecord.Value> _tmpValues = FieldRecord.Converters.toValues(_cursor.isNull(_cursorIndexOfValues) ? null : _cursor.getString(_cursorIndexOfValues));
                        String _tmpMaxlength = _cursor.isNull(_cursorIndexOfMaxlength) ? null : _cursor.getString(_cursorIndexOfMaxlength);
                        String _tmpRepeatdirection = _cursor.isNull(_cursorIndexOfRepeatdirection) ? null : _cursor.getString(_cursorIndexOfRepeatdirection);
                        // As in get, column 15 becomes the fifteenth constructor argument, which
                        // is the value the binders took from getShowInReporter().
                        Integer _tmp = _cursor.isNull(_cursorIndexOfShowinopenmissionclient) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfShowinopenmissionclient));
                        Boolean _tmpShowinopenmissionclient = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                        Integer _tmp2 = _cursor.isNull(_cursorIndexOfMandatory) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfMandatory));
                        Boolean _tmpMandatory = _tmp2 == null ? null : Boolean.valueOf(_tmp2.intValue() != 0);
                        Integer _tmp3 = _cursor.isNull(_cursorIndexOfReadonly) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfReadonly));
                        Boolean _tmpReadonly = _tmp3 == null ? null : Boolean.valueOf(_tmp3.intValue() != 0);
                        String _tmpPdfFieldName = _cursor.isNull(_cursorIndexOfPdfFieldName) ? null : _cursor.getString(_cursorIndexOfPdfFieldName);
                        Integer _tmpHistoryItemsCount = _cursor.isNull(_cursorIndexOfHistoryItemsCount) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfHistoryItemsCount));
                        String _tmpWspath = _cursor.isNull(_cursorIndexOfWspath) ? null : _cursor.getString(_cursorIndexOfWspath);
                        String _tmpWsurl = _cursor.isNull(_cursorIndexOfWsurl) ? null : _cursor.getString(_cursorIndexOfWsurl);
                        Integer _tmp4 = _cursor.isNull(_cursorIndexOfIsmulti) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsmulti));
                        Boolean _tmpIsmulti = _tmp4 == null ? null : Boolean.valueOf(_tmp4.intValue() != 0);
                        Integer _tmp5 = _cursor.isNull(_cursorIndexOfIsautocomplete) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsautocomplete));
                        Boolean _tmpIsautocomplete = _tmp5 == null ? null : Boolean.valueOf(_tmp5.intValue() != 0);
                        String _tmpTargetControlID = _cursor.isNull(_cursorIndexOfTargetControlID) ? null : _cursor.getString(_cursorIndexOfTargetControlID);
                        String _tmpFilterType = _cursor.isNull(_cursorIndexOfFilterType) ? null : _cursor.getString(_cursorIndexOfFilterType);
                        String _tmpWSvalue = _cursor.isNull(_cursorIndexOfWSvalue) ? null : _cursor.getString(_cursorIndexOfWSvalue);
                        String _tmpColspan = _cursor.isNull(_cursorIndexOfColspan) ? null : _cursor.getString(_cursorIndexOfColspan);
                        String _tmpConditions = _cursor.isNull(_cursorIndexOfConditions) ? null : _cursor.getString(_cursorIndexOfConditions);
                        String _tmpShowinopenmission = _cursor.isNull(_cursorIndexOfShowinopenmission) ? null : _cursor.getString(_cursorIndexOfShowinopenmission);
                        String _tmpMaxTextLength = _cursor.isNull(_cursorIndexOfMaxTextLength) ? null : _cursor.getString(_cursorIndexOfMaxTextLength);
                        String _tmpDisable = _cursor.isNull(_cursorIndexOfDisable) ? null : _cursor.getString(_cursorIndexOfDisable);
                        String _tmpSelecte = _cursor.isNull(_cursorIndexOfSelecte) ? null : _cursor.getString(_cursorIndexOfSelecte);
                        String _tmpAutocompletedatasource = _cursor.isNull(_cursorIndexOfAutocompletedatasource) ? null : _cursor.getString(_cursorIndexOfAutocompletedatasource);
                        String _tmpSearchable = _cursor.isNull(_cursorIndexOfSearchable) ? null : _cursor.getString(_cursorIndexOfSearchable);
                        String _tmpWStext = _cursor.isNull(_cursorIndexOfWStext) ? null : _cursor.getString(_cursorIndexOfWStext);
                        Integer _tmp6 = _cursor.isNull(_cursorIndexOfShowInClient) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfShowInClient));
                        Boolean _tmpShowInClient = _tmp6 == null ? null : Boolean.valueOf(_tmp6.intValue() != 0);
                        Integer _tmp7 = _cursor.isNull(_cursorIndexOfShowInReport) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfShowInReport));
                        Boolean _tmpShowInReport = _tmp7 == null ? null : Boolean.valueOf(_tmp7.intValue() != 0);
                        Integer _tmp8 = _cursor.isNull(_cursorIndexOfShowInServer) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfShowInServer));
                        Boolean _tmpShowInServer = _tmp8 == null ? null : Boolean.valueOf(_tmp8.intValue() != 0);
                        String _tmpXmlNodeName = _cursor.isNull(_cursorIndexOfXmlNodeName) ? null : _cursor.getString(_cursorIndexOfXmlNodeName);
                        String _tmpParsedValue = _cursor.isNull(_cursorIndexOfParsedValue) ? null : _cursor.getString(_cursorIndexOfParsedValue);
                        String _tmpSectionHeader = _cursor.isNull(_cursorIndexOfSectionHeader) ? null : _cursor.getString(_cursorIndexOfSectionHeader);
                        Integer _tmp9 = _cursor.isNull(_cursorIndexOfIsRequired) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsRequired));
                        Boolean _tmpIsRequired = _tmp9 == null ? null : Boolean.valueOf(_tmp9.intValue() != 0);
                        Integer _tmp10 = _cursor.isNull(_cursorIndexOfIsMobileRequired) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsMobileRequired));
                        Boolean _tmpIsMobileRequired = _tmp10 == null ? null : Boolean.valueOf(_tmp10.intValue() != 0);
                        String _tmpDataItem = _cursor.isNull(_cursorIndexOfDataItem) ? null : _cursor.getString(_cursorIndexOfDataItem);
                        List<FieldRecord.DynamicFieldExtenderType> _tmpExtenders = FieldRecord.Converters.toDynamicFieldExtenderTypeList(_cursor.isNull(_cursorIndexOfExtenders) ? null : _cursor.getString(_cursorIndexOfExtenders));
                        String _tmpAssetTypeId = _cursor.isNull(_cursorIndexOfAssetTypeId) ? null : _cursor.getString(_cursorIndexOfAssetTypeId);
                        String _tmpUpdateTime = _cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getString(_cursorIndexOfUpdateTime);
                        String _tmpSetAsTitlename = _cursor.isNull(_cursorIndexOfSetAsTitlename) ? null : _cursor.getString(_cursorIndexOfSetAsTitlename);
                        String _tmpSearchableField = _cursor.isNull(_cursorIndexOfSearchableField) ? null : _cursor.getString(_cursorIndexOfSearchableField);
                        String _tmpPreviewImageURL = _cursor.isNull(_cursorIndexOfPreviewImageURL) ? null : _cursor.getString(_cursorIndexOfPreviewImageURL);
                        FieldRecord.ControlToCompareTo _tmpControlToCompareTo = FieldRecord.Converters.toControlToCompareTo(_cursor.isNull(_cursorIndexOfControlToCompareTo) ? null : _cursor.getString(_cursorIndexOfControlToCompareTo));
                        Integer _tmp11 = _cursor.isNull(_cursorIndexOfPreventUserReportStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfPreventUserReportStatus));
                        Boolean _tmpPreventUserReportStatus = _tmp11 == null ? null : Boolean.valueOf(_tmp11.intValue() != 0);
                        FieldRecord.FieldValue _tmpFieldValue = FieldRecord.Converters.toFieldValue(_cursor.isNull(_cursorIndexOfFieldValue) ? null : _cursor.getString(_cursorIndexOfFieldValue));
                        // The same 53-argument construction as in get, with lastStatus again left
                        // out and assigned afterwards.
                        FieldRecord _item = new FieldRecord(_tmpIsHidden, _tmpIsMandatoryPresented, _tmpTemplateId, _tmpTitle, _tmpId, _tmpType, _tmpValue, _tmpCols, _tmpRows, _tmpOrder, _tmpSelectedValues, _tmpValues, _tmpMaxlength, _tmpRepeatdirection, _tmpShowinopenmissionclient, _tmpMandatory, _tmpReadonly, _tmpPdfFieldName, _tmpHistoryItemsCount, _tmpWspath, _tmpWsurl, _tmpIsmulti, _tmpIsautocomplete, _tmpTargetControlID, _tmpFilterType, _tmpWSvalue, _tmpColspan, _tmpConditions, _tmpShowinopenmission, _tmpMaxTextLength, _tmpDisable, _tmpSelecte, _tmpAutocompletedatasource, _tmpSearchable, _tmpWStext, _tmpShowInClient, _tmpShowInReport, _tmpShowInServer, _tmpXmlNodeName, _tmpParsedValue, _tmpSectionHeader, _tmpIsRequired, _tmpIsMobileRequired, _tmpDataItem, _tmpExtenders, _tmpAssetTypeId, _tmpUpdateTime, _tmpSetAsTitlename, _tmpSearchableField, _tmpPreviewImageURL, _tmpControlToCompareTo, _tmpPreventUserReportStatus, _tmpFieldValue);
                        // A row with a status name the switch does not know ends this load with
                        // IllegalArgumentException after the rows already built, and that result
                        // is discarded.
                        _item.setLastStatus(FieldRecordDao_Impl.this.__Status_stringToEnum(_cursor.getString(_cursorIndexOfLastStatus)));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor and the pooled query are freed even when decoding a row throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Converts a status to the exact constant name stored in the lastStatus column, returning null
     * for null. Both binders call this only after their own null test.
     */
    private String __Status_enumToString(AbstractDynamicFieldView.Status _value) {
        if (_value == null) {
            return null;
        }
        // A switch on a null enum would throw NullPointerException, which is why the null test
        // comes first.
        switch (_value) {
            case None:
                return "None";
            case Progress:
                return "Progress";
            case Pending:
                return "Pending";
            case Success:
                return "Success";
            case Fail:
                return "Fail";
            case Invalid:
                return "Invalid";
            case Abort:
                return "Abort";
            case Mandatory:
                return "Mandatory";
            // Any Status constant without a case here makes every insert or update of a record
            // carrying it throw. A new constant therefore needs a case here and in
            // __Status_stringToEnum.
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
        }
    }

    /**
     * Converts stored text back to a Status constant, or null for null text. It is the exact
     * inverse of __Status_enumToString, so renaming a constant would make rows already stored with
     * the old name unreadable.
     */
    private AbstractDynamicFieldView.Status __Status_stringToEnum(String _value) {
        if (_value == null) {
            return null;
        }
        // Matching is exact and case-sensitive, so a stored "pending" or "PENDING" is not
        // recognised and falls through to the default.
        switch (_value) {
            case "None":
                return AbstractDynamicFieldView.Status.None;
            case "Progress":
                return AbstractDynamicFieldView.Status.Progress;
            case "Pending":
                return AbstractDynamicFieldView.Status.Pending;
            case "Success":
                return AbstractDynamicFieldView.Status.Success;
            case "Fail":
                return AbstractDynamicFieldView.Status.Fail;
            case "Invalid":
                return AbstractDynamicFieldView.Status.Invalid;
            case "Abort":
                return AbstractDynamicFieldView.Status.Abort;
            case "Mandatory":
                return AbstractDynamicFieldView.Status.Mandatory;
            // The exception propagates out of the row loop in get or all and fails that whole
            // read, after the finally block there has closed the cursor.
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }
}
