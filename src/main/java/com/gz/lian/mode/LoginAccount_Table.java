/*
 * Maps LoginAccount objects onto the `LoginAccount` SQLite table for DBFlow, where id is an
 * AUTOINCREMENT key. Plain inserts use getInsertStatementQuery and bindToInsertStatement, which
 * leave id out so the database assigns it. updateAutoIncrement then writes the new id back onto
 * the model. Full-row writes use bindToStatement and bindToContentValues, which put id first and
 * reuse the insert binders for the other four columns. Updates, deletes and exists all key on id.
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

public final class LoginAccount_Table extends ModelAdapter<LoginAccount> {
    /**
     * Primary Key
     **/
    public static final Property<Long> id = new Property<>(LoginAccount.class, "id");

    public static final Property<String> phone = new Property<>(LoginAccount.class, "phone");

    public static final Property<String> psw = new Property<>(LoginAccount.class, "psw");

    public static final Property<Long> time = new Property<>(LoginAccount.class, "time");

    public static final Property<String> nationCode = new Property<>(LoginAccount.class, "nationCode");

    /**
     * The order id, phone, psw, time, nationCode matches the five-placeholder compiled insert and
     * the update's SET list.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, phone, psw, time, nationCode};

    public LoginAccount_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<LoginAccount> getModelClass() {
        return LoginAccount.class;
    }

    @Override
    public final Property getProperty(String columnName) {
        // The name is normalised to its backtick-quoted form, so "phone" and "`phone`" both match.
        // Any other name throws IllegalArgumentException.
        final String quoted = QueryBuilder.quoteIfNeeded(columnName);
        switch (quoted) {
            case "`id`":
                return id;
            case "`phone`":
                return phone;
            case "`psw`":
                return psw;
            case "`time`":
                return time;
            case "`nationCode`":
                return nationCode;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, LoginAccount model) {

        // id is not written here, matching the id-less insert query, so the database picks the
        // key.
        values.put("`phone`", model.phone != null ? model.phone : null);
        values.put("`psw`", model.psw != null ? model.psw : null);
        values.put("`time`", model.time);
        values.put("`nationCode`", model.nationCode != null ? model.nationCode : null);
    }

    @Override
    public final void bindToContentValues(ContentValues values, LoginAccount model) {
        // id is put before delegating, so the values hold all five columns.
        values.put("`id`", model.id);

        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, LoginAccount model, int start) {

        // These fill slots start+1 to start+4. With start 0 they are the four placeholders of
        // getInsertStatementQuery.
        statement.bindStringOrNull(1 + start, model.phone);
        statement.bindStringOrNull(2 + start, model.psw);
        statement.bindLong(3 + start, model.time);
        statement.bindStringOrNull(4 + start, model.nationCode);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, LoginAccount model) {
        // id takes slot 1, and the rest is bound with start 1, landing in slots 2 to 5 of the
        // compiled insert. For example, phone goes to slot 2 and nationCode to slot 5.
        statement.bindLong(1, model.id);

        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, LoginAccount model) {

        statement.bindLong(1, model.id);

        statement.bindStringOrNull(2, model.phone);
        statement.bindStringOrNull(3, model.psw);
        statement.bindLong(4, model.time);
        statement.bindStringOrNull(5, model.nationCode);
        // Slot 6 feeds WHERE `id`=?, while slot 1 sets id to the same value.
        statement.bindLong(6, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, LoginAccount model) {
        statement.bindLong(1, model.id);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, LoginAccount model) {
        // Each value is looked up by column name, so the cursor's column order does not matter.
        model.id = cursor.getLongOrDefault("id");
        model.phone = cursor.getStringOrDefault("phone");
        model.psw = cursor.getStringOrDefault("psw");
        model.time = cursor.getLongOrDefault("time");
        model.nationCode = cursor.getStringOrDefault("nationCode");
    }

    @Override
    public final boolean exists(LoginAccount model, DatabaseWrapper wrapper) {
        // A model with id 0 or below has no stored key, so this returns false without querying.
        // For example, a new LoginAccount has id 0 and reports that it does not exist.
        return model.id > 0 && SQLite.selectCountOf()
                .from(LoginAccount.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(LoginAccount model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `LoginAccount`(`id`,`phone`,`psw`,`time`,`nationCode`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // AUTOINCREMENT makes SQLite issue ids larger than any used before, so the ids of deleted
        // rows are not handed out again.
        return "CREATE TABLE IF NOT EXISTS `LoginAccount`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `phone` TEXT, `psw` TEXT, `time` INTEGER, `nationCode` TEXT)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `LoginAccount` WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        // The four placeholders correspond to bindToInsertStatement called with start 0.
        return "INSERT INTO `LoginAccount`(`phone`,`psw`,`time`,`nationCode`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getTableName() {
        return "`LoginAccount`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `LoginAccount` SET `id`=?,`phone`=?,`psw`=?,`time`=?,`nationCode`=? WHERE `id`=?";
    }

    @Override
    public final void updateAutoIncrement(LoginAccount model, Number id) {
        // Stores the id that SQLite generated for the insert as a long, so later update, delete
        // and exists calls match the stored row.
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(LoginAccount model) {
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        // This must name the column declared AUTOINCREMENT in getCreationQuery.
        return "id";
    }

    @Override
    public final LoginAccount newInstance() {
        return new LoginAccount();
    }
}
