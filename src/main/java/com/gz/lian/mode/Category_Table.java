/*
 * Maps Category objects onto the `Category` SQLite table for DBFlow. The static Property fields
 * name its three columns. The bind methods copy model fields into statement placeholders in column
 * order, and loadFromCursor copies a row back into a model. The SQL strings define the table and
 * its insert, update and delete. The id column is a plain primary key with no auto-increment, so
 * the caller supplies id, and every update, delete and existence lookup keys on it.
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

public final class Category_Table extends ModelAdapter<Category> {
    /**
     * Primary Key
     **/
    public static final Property<Integer> id = new Property<>(Category.class, "id");

    public static final Property<Integer> cid = new Property<>(Category.class, "cid");

    public static final Property<String> title = new Property<>(Category.class, "title");

    /**
     * The order id, cid, title matches the placeholder order of the compiled insert and of the
     * update's SET list.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, cid, title};

    public Category_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Category> getModelClass() {
        return Category.class;
    }

    @Override
    public final Property getProperty(String columnName) {
        // The name is normalised to its backtick-quoted form first, so both "id" and "`id`" match.
        // Any other name throws IllegalArgumentException.
        final String quoted = QueryBuilder.quoteIfNeeded(columnName);
        switch (quoted) {
            case "`id`":
                return id;
            case "`cid`":
                return cid;
            case "`title`":
                return title;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, Category model) {
        values.put("`id`", model.id);
        values.put("`cid`", model.cid);

        values.put("`title`", model.title != null ? model.title : null);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Category model, int start) {

        // Offsetting by start puts the three values in slots start+1 to start+3. With start 0 they
        // line up with the insert's (?,?,?).
        statement.bindLong(1 + start, model.id);
        statement.bindLong(2 + start, model.cid);

        statement.bindStringOrNull(3 + start, model.title);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Category model) {

        statement.bindLong(1, model.id);
        statement.bindLong(2, model.cid);

        statement.bindStringOrNull(3, model.title);
        // id is bound twice. Slot 1 feeds SET `id`=? and slot 4 feeds WHERE `id`=?, so the row
        // with the model's current id is rewritten with the same key.
        statement.bindLong(4, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, Category model) {
        statement.bindLong(1, model.id);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, Category model) {
        // Each value is looked up by column name, so the cursor's column order does not matter.
        model.id = cursor.getIntOrDefault("id");
        model.cid = cursor.getIntOrDefault("cid");
        model.title = cursor.getStringOrDefault("title");
    }

    @Override
    public final boolean exists(Category model, DatabaseWrapper wrapper) {
        // Counts rows whose id equals the model's id. There is no id > 0 check here, so a model
        // with id 0 is looked up like any other.
        return SQLite.selectCountOf()
                .from(Category.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Category model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `Category`(`id`,`cid`,`title`) VALUES (?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // id is a table-level PRIMARY KEY without AUTOINCREMENT, so a plain insert of an id
        // already present fails the key constraint.
        return "CREATE TABLE IF NOT EXISTS `Category`(`id` INTEGER, `cid` INTEGER, `title` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Category` WHERE `id`=?";
    }

    @Override
    public final String getTableName() {
        return "`Category`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `Category` SET `id`=?,`cid`=?,`title`=? WHERE `id`=?";
    }

    @Override
    public final Category newInstance() {
        return new Category();
    }
}
