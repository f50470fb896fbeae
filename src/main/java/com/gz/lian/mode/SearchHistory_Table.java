/*
 * DBFlow model adapter that maps SearchHistory objects to the SearchHistory SQLite table and back.
 * Column Property constants feed query building and getProperty lookups. The bind methods fill the
 * ? placeholders of the insert, compiled insert, update and delete SQL strings at the end of the
 * class, so bind positions must stay in step with those strings. id is an autoincrement primary
 * key. Plain inserts leave id out and the new row id is written back through updateAutoIncrement,
 * while exists and the primary condition clause find rows by id.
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

public final class SearchHistory_Table extends ModelAdapter<SearchHistory> {
    public static final Property<Long> id = new Property(SearchHistory.class, "id");

    public static final Property<String> word = new Property(SearchHistory.class, "word");

    public static final Property<Integer> count = new Property(SearchHistory.class, "count");

    public static final Property<Integer> type = new Property(SearchHistory.class, "type");

    public static final Property<Long> lastTime = new Property(SearchHistory.class, "lastTime");

    /**
     * Column order here matches the column order of the creation and compiled insert queries.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, word, count, type, lastTime};

    public SearchHistory_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<SearchHistory> getModelClass() {
        return SearchHistory.class;
    }

    @Override
    public final SearchHistory newInstance() {
        return new SearchHistory();
    }

    @Override
    public final Property getProperty(String columnName) {
        // quoteIfNeeded wraps a bare name in backticks, so both word and `word` match the cases
        // below.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`id`":
                return id;
            case "`word`":
                return word;
            case "`count`":
                return count;
            case "`type`":
                return type;
            case "`lastTime`":
                return lastTime;
            default:
                // Any name outside the five columns throws IllegalArgumentException rather than
                // returning null.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table\'s column");
        }
    }

    @Override
    public final void updateAutoIncrement(SearchHistory model, Number id) {
        // Stores the row id produced by an insert back into the model, so later updates and
        // deletes target that row.
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(SearchHistory model) {
        // Boxed as a Long; exists treats an id of 0 or less as a model that was never saved.
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, SearchHistory model) {
        // id is left out so SQLite assigns it; a null word is stored as SQL NULL.
        contentValues.put("`word`", model.word != null ? model.word : null);
        contentValues.put("`count`", model.count);
        contentValues.put("`type`", model.type);
        contentValues.put("`lastTime`", model.lastTime);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, SearchHistory model) {
        // Full value set: id first, then the same four columns an insert uses.
        contentValues.put("`id`", model.id);
        bindToInsertValues(contentValues, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, SearchHistory model, int start) {
        // Positions run from start+1 to start+4. With start 0 they fill the four placeholders of
        // the insert query. With start 1 they follow the id at position 1 of the compiled query.
        databaseStatement.bindStringOrNull(start + 1, model.word);
        databaseStatement.bindLong(start + 2, model.count);
        databaseStatement.bindLong(start + 3, model.type);
        databaseStatement.bindLong(start + 4, model.lastTime);
    }

    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement, SearchHistory model) {
        // The compiled insert binds id at position 1, then shifts the rest by passing start 1,
        // giving positions 2 to 5.
        databaseStatement.bindLong(1, model.id);
        bindToInsertStatement(databaseStatement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, SearchHistory model) {
        // Positions 1 to 5 fill the SET list, id included, and position 6 fills WHERE id=?, so the
        // row is matched by the model's current id.
        databaseStatement.bindLong(1, model.id);
        databaseStatement.bindStringOrNull(2, model.word);
        databaseStatement.bindLong(3, model.count);
        databaseStatement.bindLong(4, model.type);
        databaseStatement.bindLong(5, model.lastTime);
        databaseStatement.bindLong(6, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, SearchHistory model) {
        // Deletes by primary key only, so the model's id must be set.
        databaseStatement.bindLong(1, model.id);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, SearchHistory model) {
        // Reads by column name; the OrDefault getters supply a default when a column is absent or
        // null.
        model.id = cursor.getLongOrDefault("id");
        model.word = cursor.getStringOrDefault("word");
        model.count = cursor.getIntOrDefault("count");
        model.type = cursor.getIntOrDefault("type");
        model.lastTime = cursor.getLongOrDefault("lastTime");
    }

    @Override
    public final boolean exists(SearchHistory model, DatabaseWrapper wrapper) {
        // Short-circuits when id is 0 or less and returns false without a query, since an unsaved
        // model has no autoincrement id. Otherwise it counts rows with that id.
        return model.id > 0
                && SQLite.selectCountOf()
                .from(SearchHistory.class).where(getPrimaryConditionClause(model))
                .hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(SearchHistory model) {
        OperatorGroup clause = OperatorGroup.clause();
        // The primary key is id alone.
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `SearchHistory`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `word` TEXT, `count` INTEGER, `type` INTEGER, `lastTime` INTEGER)";
    }

    @Override
    public final String getTableName() {
        return "`SearchHistory`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Six placeholders, five SET values then the WHERE id, matching bindToUpdateStatement.
        return "UPDATE `SearchHistory` SET `id`=?,`word`=?,`count`=?,`type`=?,`lastTime`=? WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Four placeholders without id, matching bindToInsertStatement with start 0.
        return "INSERT INTO `SearchHistory`(`word`,`count`,`type`,`lastTime`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `SearchHistory` WHERE `id`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Five placeholders with an explicit id, matching bindToStatement.
        return "INSERT INTO `SearchHistory`(`id`,`word`,`count`,`type`,`lastTime`) VALUES (?,?,?,?,?)";
    }
}
