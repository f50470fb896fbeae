/*
 * Maps BaseNotice objects to and from the SQLite BaseNotice table for DBFlow: static Property
 * fields name the columns used in NoticeImpl's queries, and the adapter methods bind fields to
 * statements and read them back from cursors. The column order id, uid, type, create_time,
 * content, read is shared by ALL_COLUMN_PROPERTIES, the SQL strings and every bind method, so a
 * schema change must update all of them together.
 */
package com.gz.lian.mode;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class BaseNotice_Table extends ModelAdapter<BaseNotice> {
    /**
     * Column handles for where and orderBy clauses; each name string must equal the SQL column
     * name.
     */
    public static final Property<Long> id = new Property<Long>(BaseNotice.class, "id");
    public static final Property<Long> uid = new Property<Long>(BaseNotice.class, "uid");

    public static final Property<Integer> type = new Property<Integer>(BaseNotice.class, "type");
    public static final Property<Long> create_time = new Property<Long>(BaseNotice.class, "create_time");
    public static final Property<String> content = new Property<String>(BaseNotice.class, "content");
    public static final Property<Integer> read = new Property<Integer>(BaseNotice.class, "read");

    /**
     * getAllColumnProperties returns this array as-is.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, uid,type, create_time,content,read};


    public BaseNotice_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<BaseNotice> getModelClass() {
        return BaseNotice.class;
    }

    @Override
    public final BaseNotice newInstance() {
        return new BaseNotice();
    }

    @Override
    public final Property getProperty(String name) {
        // The case labels are backtick-quoted names, so the name goes through quoteIfNeeded first;
        // any other name throws IllegalArgumentException.
        switch (QueryBuilder.quoteIfNeeded(name))   {
            case "`id`":
                return id;
            case "`uid`":
                return uid;
            case "`type`":
                return type;
            case "`create_time`":
                return create_time;
            case "`content`":
                return content;
            case "`read`":
                return read;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, BaseNotice notice) {
        // The quoted keys match the SQL text; a null content is stored as SQL NULL.
        contentValues.put("`id`", notice.id );
        contentValues.put("`uid`", notice.uid );
        contentValues.put("`type`", notice.type );
        contentValues.put("`create_time`", notice.create_time );
        Object value;
        value = notice.content != null ? notice.content : null;
        contentValues.put("`content`", (String)value);
        contentValues.put("`read`", notice.read );
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, BaseNotice notice, int start) {

        // Indexes are offset by start so the values can follow earlier parameters; with start 2,
        // id binds to 3 and read to 8.
        databaseStatement.bindLong(1 + start, notice.id);
        databaseStatement.bindLong(2 + start, notice.uid);
        databaseStatement.bindLong(3 + start, notice.type);
        databaseStatement.bindLong(4 + start, notice.create_time);
        String value;
        value = notice.content;
        // A null content binds SQL NULL rather than text.
        if (value != null)    {
            databaseStatement.bindString(5 + start, value);
        } else {
            databaseStatement.bindNull(5 + start);
        }
        databaseStatement.bindLong(6 + start, notice.read);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, BaseNotice notice) {
        // Positions 1 to 6 fill the SET list in column order.
        databaseStatement.bindLong(1, notice.id);
        databaseStatement.bindLong(2, notice.uid);
        databaseStatement.bindLong(3, notice.type);
        databaseStatement.bindLong(4, notice.create_time);
        String value;
        value = notice.content;
        if (value != null)    {
            databaseStatement.bindString(5, value);
        } else {
            databaseStatement.bindNull(5);
        }
        databaseStatement.bindLong(6, notice.read);

        // Position 7 is WHERE id=?, so the row is found by the id it rewrites.
        databaseStatement.bindLong(7, notice.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, BaseNotice notice) {
        // Fills the only placeholder of getDeleteStatementQuery.
        databaseStatement.bindLong(1, notice.id);
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, BaseNotice notice) {
        // Values are read by column name; a missing or NULL column falls back to the getter's
        // default, so a NULL content stays null and read becomes 0.
        notice.id = flowCursor.getLongOrDefault("id");
        notice.uid = flowCursor.getLongOrDefault("uid");
        notice.type = flowCursor.getIntOrDefault("type");
        notice.create_time = flowCursor.getLongOrDefault("create_time");
        notice.content = flowCursor.getStringOrDefault("content");
        notice.read = flowCursor.getIntOrDefault("read");
    }


    @Override
    public final boolean exists(BaseNotice model, DatabaseWrapper wrapper) {
        // Counts rows that match the id clause; any match means the notice is already stored.
        return SQLite.selectCountOf().from(BaseNotice.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(BaseNotice notice) {
        // Only id forms the key and uid is not part of it, so notices from different users with
        // equal ids share one row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(notice.id));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Its six placeholders are filled by bindToInsertStatement.
        return "INSERT INTO `BaseNotice`(`id`,`uid`,`type`,`create_time`,`content`,`read`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS keeps an existing table; id is the only primary key.
        return "CREATE TABLE IF NOT EXISTS `BaseNotice`(`id` INTEGER, `uid` INTEGER, `type` INTEGER, `create_time` INTEGER, `content` TEXT, `read` INTEGER, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `BaseNotice` WHERE `id`=?";
    }

    @Override
    public final String getTableName() {
        return "`BaseNotice`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Seven placeholders: six SET values, then the WHERE id.
        return "UPDATE `BaseNotice` SET `id`=?,`uid`=?,`type`=?,`create_time`=?,`content`=?,`read`=? WHERE `id`=?";
    }
}
