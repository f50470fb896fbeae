/*
 * DBFlow model adapter mapping ShareOption objects to the ShareOption SQLite table, whose text
 * column key is the primary key. Property constants serve query building and getProperty lookups.
 * The bind methods fill the placeholders of the update, delete and compiled insert SQL strings, so
 * their positions must track those strings. Rows are matched by key in exists, updates and
 * deletes, so a model's key decides which row it reads or overwrites.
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

public final class ShareOption_Table extends ModelAdapter<ShareOption> {
  public static final Property<String> title = new Property(ShareOption.class, "title");

  public static final Property<String> content = new Property(ShareOption.class, "content");

  public static final Property<String> url = new Property(ShareOption.class, "url");

  public static final Property<String> key = new Property(ShareOption.class, "key");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{title,content,url,key};

  public ShareOption_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ShareOption> getModelClass() {
    return ShareOption.class;
  }

  @Override
  public final ShareOption newInstance() {
    return new ShareOption();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Names arrive with or without backticks; unquoted ones are quoted before matching.
    String columnName1 = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName1) {
    case "`title`":
      return title;
    case "`content`":
      return content;
    case "`url`":
      return url;
    case "`key`":
      return key;
    default:
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table\'s column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ShareOption model) {
    // All four columns are written, key included, because no id is generated.
    values.put("`title`", model.title != null ? model.title : null);
    values.put("`content`", model.content != null ? model.content : null);
    values.put("`url`", model.url != null ? model.url : null);
    values.put("`key`", model.key != null ? model.key : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ShareOption model,
      int start) {
    // With start 0 this fills positions 1 to 4 in title, content, url, key order, matching the
    // compiled insert query.
    statement.bindStringOrNull(1 + start, model.title);
    statement.bindStringOrNull(2 + start, model.content);
    statement.bindStringOrNull(3 + start, model.url);
    statement.bindStringOrNull(4 + start, model.key);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ShareOption model) {
    // Positions 1 to 4 fill the SET list, including key, and position 5 fills WHERE key=?. Both
    // take the model's current key, so an update rewrites key with the same value and cannot move
    // a row to another key.
    statement.bindStringOrNull(1, model.title);
    statement.bindStringOrNull(2, model.content);
    statement.bindStringOrNull(3, model.url);
    statement.bindStringOrNull(4, model.key);
    statement.bindStringOrNull(5, model.key);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ShareOption model) {
    // Removes the row whose key equals the model's key.
    statement.bindStringOrNull(1, model.key);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ShareOption model) {
    model.title = cursor.getStringOrDefault("title");
    model.content = cursor.getStringOrDefault("content");
    model.url = cursor.getStringOrDefault("url");
    model.key = cursor.getStringOrDefault("key");
  }

  @Override
  public final boolean exists(ShareOption model, DatabaseWrapper wrapper) {
    // Runs the count query on every call, with no shortcut for an unsaved model.
    return SQLite.selectCountOf()
    .from(ShareOption.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ShareOption model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The primary key is key alone, so two models with the same key address the same row.
    clause.and(key.eq(model.key));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // key is the TEXT primary key, so inserting a second row with an existing key violates the
    // constraint.
    return "CREATE TABLE IF NOT EXISTS `ShareOption`(`title` TEXT, `content` TEXT, `url` TEXT, `key` TEXT, PRIMARY KEY(`key`))";
  }

  @Override
  public final String getTableName() {
    return "`ShareOption`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Five placeholders matching bindToUpdateStatement: four SET values, then the WHERE key.
    return "UPDATE `ShareOption` SET `title`=?,`content`=?,`url`=?,`key`=? WHERE `key`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ShareOption` WHERE `key`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Four placeholders in the same order that bindToInsertStatement binds.
    return "INSERT INTO `ShareOption`(`title`,`content`,`url`,`key`) VALUES (?,?,?,?)";
  }
}
