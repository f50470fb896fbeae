/*
 * Maps Banner objects to and from the SQLite Banner table for DBFlow: static Property fields name
 * each column for building queries, and the adapter methods bind fields to insert, update and
 * delete statements and read them back from cursors. The column order id, imageUrl, linkUrl,
 * linkType, type, rank is shared by ALL_COLUMN_PROPERTIES, the SQL strings and every bind method,
 * so adding or moving a column means changing all of them together.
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

public final class Banner_Table extends ModelAdapter<Banner> {
    /**
     * Column handles used by BannerImpl in where and orderBy clauses; each name string must match
     * the SQL column name.
     */
    public static final Property<Long> id = new Property<Long>(Banner.class, "id");

    public static final Property<String> imageUrl = new Property<String>(Banner.class, "imageUrl");

    public static final Property<String> linkUrl = new Property<String>(Banner.class, "linkUrl");
    public static final Property<Integer> linkType = new Property<Integer>(Banner.class, "linkType");
    public static final Property<Integer> type = new Property<Integer>(Banner.class, "type");
    public static final Property<Integer> rank = new Property<Integer>(Banner.class, "rank");

    /**
     * getAllColumnProperties returns this array as-is, so every caller shares the one array.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, imageUrl,linkUrl,linkType,type,rank};


    public Banner_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Banner> getModelClass() {
        return Banner.class;
    }

    @Override
    public final Banner newInstance() {
        return new Banner();
    }

    @Override
    public final Property getProperty(String name) {
        // The case labels are backtick-quoted names, so the name goes through quoteIfNeeded first;
        // any other name throws IllegalArgumentException.
        switch (QueryBuilder.quoteIfNeeded(name)) {
            case "`id`":
                return id;
            case "`imageUrl`":
                return imageUrl;
            case "`linkUrl`":
                return linkUrl;
            case "`linkType`":
                return linkType;
            case "`type`":
                return type;
            case "`rank`":
                return rank;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Banner banner) {
        // The keys carry backtick quotes to match the SQL text; a null imageUrl or linkUrl is
        // stored as SQL NULL.
        contentValues.put("`id`", banner.id);
        Object value;
        value = banner.imageUrl != null ? banner.imageUrl : null;
        contentValues.put("`imageUrl`", (String)value);
        value = banner.linkUrl != null ? banner.linkUrl : null;
        contentValues.put("`linkUrl`", (String)value);
        contentValues.put("`linkType`", banner.linkType);
        contentValues.put("`type`", banner.type);
        contentValues.put("`rank`", banner.rank);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, Banner banner, int start) {

        // Indexes are offset by start so the six values can follow earlier parameters; with start
        // 0, id binds to 1 and rank to 6.
        databaseStatement.bindLong(1 + start, banner.id);
        String value;
        value = banner.imageUrl;
        // A null string is bound as SQL NULL instead of a text value.
        if (value != null)    {
            databaseStatement.bindString(2 + start, value);
        } else {
            databaseStatement.bindNull(2 + start);
        }

        value = banner.linkUrl;
        if (value != null)    {
            databaseStatement.bindString(3 + start, value);
        } else {
            databaseStatement.bindNull(3 + start);
        }
        databaseStatement.bindLong(4 + start, banner.linkType);
        databaseStatement.bindLong(5 + start, banner.type);

        databaseStatement.bindLong(6 + start, banner.rank);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, Banner banner) {
        // Positions 1 to 6 fill the SET list of getUpdateStatementQuery in column order.
        databaseStatement.bindLong(1, banner.id);
        String value;
        value = banner.imageUrl;
        if (value != null)    {
            databaseStatement.bindString(2, value);
        } else {
            databaseStatement.bindNull(2);
        }

        value = banner.linkUrl;
        if (value != null)    {
            databaseStatement.bindString(3, value);
        } else {
            databaseStatement.bindNull(3);
        }
        databaseStatement.bindLong(4, banner.linkType);
        databaseStatement.bindLong(5, banner.type);

        databaseStatement.bindLong(6, banner.rank);

        // Position 7 is the WHERE id=? placeholder, so the row is matched by the same id it
        // rewrites.
        databaseStatement.bindLong(7, banner.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, Banner banner) {
        // Binds the single placeholder of getDeleteStatementQuery.
        databaseStatement.bindLong(1, banner.id);
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, Banner banner) {
        // Values are read by column name, so their order in the cursor does not matter; a missing
        // or NULL column falls back to the getter's default.
        banner.id = flowCursor.getLongOrDefault("id");
        banner.imageUrl = flowCursor.getStringOrDefault("imageUrl");
        banner.linkUrl = flowCursor.getStringOrDefault("linkUrl");
        banner.linkType = flowCursor.getIntOrDefault("linkType");
        banner.type = flowCursor.getIntOrDefault("type");
        banner.rank = flowCursor.getIntOrDefault("rank");
    }


    @Override
    public final boolean exists(Banner model, DatabaseWrapper wrapper) {
        // Counts rows that match the primary key clause; any match means the model is already
        // stored.
        return SQLite.selectCountOf().from(Banner.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Banner banner) {
        // Only id forms the key, so two banners with the same id are the same row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(banner.id));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Its six placeholders are filled by bindToInsertStatement.
        return "INSERT INTO `Banner`(`id`,`imageUrl`,`linkUrl`,`linkType`,`type`,`rank`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS leaves an existing table untouched; id is the only primary key.
        return "CREATE TABLE IF NOT EXISTS `Banner`(`id` INTEGER, `imageUrl` TEXT, `linkUrl` TEXT, `linkType` INTEGER, `type` INTEGER, `rank` INTEGER, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Banner` WHERE `id`=?";
    }

    @Override
    public final String getTableName() {
        return "`Banner`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Seven placeholders: six SET values, then the WHERE id.
        return "UPDATE `Banner` SET `id`=?,`imageUrl`=?,`linkUrl`=?,`linkType`=?,`type`=?,`rank`=? WHERE `id`=?";
    }
}
