/*
 * Maps `User` objects to and from an SQLite table named `User` through DBFlow's `ModelAdapter`
 * contract, which calls these overrides when it creates the table, inserts, updates, deletes,
 * checks existence or reads rows. The static `Property` constants serve as typed column handles
 * for query building and for `getProperty` lookups by name. Every write path depends on one fixed
 * column order shared by `ALL_COLUMN_PROPERTIES`, the insert and update SQL strings and the
 * parameter indices in the bind methods. Adding, removing or reordering a column means changing
 * all of them together, plus `loadFromCursor` and the creation query.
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

public final class User_Table extends ModelAdapter<User> {
    /**
     * Primary Key
     */
    public static final Property<Long> id = new Property<>(User.class, "id");

    public static final Property<String> nickname = new Property<>(User.class, "nickname");

    public static final Property<String> avatar = new Property<>(User.class, "avatar");

    public static final Property<Integer> gender = new Property<>(User.class, "gender");

    public static final Property<String> birthday = new Property<>(User.class, "birthday");

    public static final Property<Long> createTime = new Property<>(User.class, "createTime");

    /**
     * Boolean properties are stored as INTEGER 1 or 0 and are decoded explicitly in
     * `loadFromCursor`.
     */
    public static final Property<Boolean> setLoginPass = new Property<>(User.class, "setLoginPass");

    public static final Property<Boolean> setPayPass = new Property<>(User.class, "setPayPass");

    public static final Property<Boolean> nicknameModified = new Property<>(User.class, "nicknameModified");

    public static final Property<String> realName = new Property<>(User.class, "realName");

    public static final Property<String> signature = new Property<>(User.class, "signature");

    public static final Property<String> loginKey = new Property<>(User.class, "loginKey");

    public static final Property<String> loginToken = new Property<>(User.class, "loginToken");

    public static final Property<String> homePage = new Property<>(User.class, "homePage");

    public static final Property<String> unionid = new Property<>(User.class, "unionid");

    public static final Property<String> defaultAddr = new Property<>(User.class, "defaultAddr");

    public static final Property<Integer> realNameStatus = new Property<>(User.class, "realNameStatus");

    public static final Property<String> phone = new Property<>(User.class, "phone");

    public static final Property<String> nationCode = new Property<>(User.class, "nationCode");

    public static final Property<Double> diamonds = new Property<>(User.class, "diamonds");

    public static final Property<Integer> power = new Property<>(User.class, "power");

    public static final Property<Double> points = new Property<>(User.class, "points");

    public static final Property<Double> balance = new Property<>(User.class, "balance");

    public static final Property<Integer> couponTotal = new Property<>(User.class, "couponTotal");

    public static final Property<Integer> boxOpenLeft = new Property<>(User.class, "boxOpenLeft");

    public static final Property<String> idcardNo = new Property<>(User.class, "idcardNo");

    public static final Property<String> publicKey = new Property<>(User.class, "publicKey");

    /**
     * Holds 27 properties in the same order as the 27 `?` placeholders of the insert query and the
     * first 27 indices of the update binding. This array instance is what `getAllColumnProperties`
     * hands out.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, nickname, avatar, gender, birthday, createTime, setLoginPass, setPayPass, nicknameModified, realName, signature, loginKey, loginToken, homePage, unionid, defaultAddr, realNameStatus, phone, nationCode, diamonds, power, points, balance, couponTotal, boxOpenLeft, idcardNo, publicKey};

    /**
     * Passes the database definition to the base adapter, which ties this table to that database.
     */
    public User_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<User> getModelClass() {
        return User.class;
    }

    @Override
    public final User newInstance() {
        return new User();
    }

    @Override
    public final Property getProperty(String columnName) {
        // The switch cases all carry backticks, so the name is normalised first. A bare `nickname`
        // is quoted to match the `` `nickname` `` case, and an already quoted name is left as it
        // is.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`":
                return id;
            case "`nickname`":
                return nickname;
            case "`avatar`":
                return avatar;
            case "`gender`":
                return gender;
            case "`birthday`":
                return birthday;
            case "`createTime`":
                return createTime;
            case "`setLoginPass`":
                return setLoginPass;
            case "`setPayPass`":
                return setPayPass;
            case "`nicknameModified`":
                return nicknameModified;
            case "`realName`":
                return realName;
            case "`signature`":
                return signature;
            case "`loginKey`":
                return loginKey;
            case "`loginToken`":
                return loginToken;
            case "`homePage`":
                return homePage;
            case "`unionid`":
                return unionid;
            case "`defaultAddr`":
                return defaultAddr;
            case "`realNameStatus`":
                return realNameStatus;
            case "`phone`":
                return phone;
            case "`nationCode`":
                return nationCode;
            case "`diamonds`":
                return diamonds;
            case "`power`":
                return power;
            case "`points`":
                return points;
            case "`balance`":
                return balance;
            case "`couponTotal`":
                return couponTotal;
            case "`boxOpenLeft`":
                return boxOpenLeft;
            case "`idcardNo`":
                return idcardNo;
            case "`publicKey`":
                return publicKey;
            default:
                // An unknown name fails loudly instead of returning null, so a column from another
                // table's adapter is caught at the call.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, User model) {
        // Keys are the backtick-quoted column names, matching the creation query. Primitive fields
        // are boxed as they are put, so numbers are never null here.
        values.put("`id`", model.id);
        values.put("`nickname`", model.nickname != null ? model.nickname : null);
        values.put("`avatar`", model.avatar != null ? model.avatar : null);
        values.put("`gender`", model.gender);
        values.put("`birthday`", model.birthday != null ? model.birthday : null);
        values.put("`createTime`", model.createTime);
        // `ContentValues` gets 1 or 0 rather than a Boolean, so the column holds the same INTEGER
        // form as the statement bindings write.
        values.put("`setLoginPass`", model.setLoginPass ? 1 : 0);
        values.put("`setPayPass`", model.setPayPass ? 1 : 0);
        values.put("`nicknameModified`", model.nicknameModified ? 1 : 0);
        values.put("`realName`", model.realName != null ? model.realName : null);
        values.put("`signature`", model.signature != null ? model.signature : null);
        values.put("`loginKey`", model.loginKey != null ? model.loginKey : null);
        values.put("`loginToken`", model.loginToken != null ? model.loginToken : null);
        values.put("`homePage`", model.homePage != null ? model.homePage : null);
        values.put("`unionid`", model.unionid != null ? model.unionid : null);
        values.put("`defaultAddr`", model.defaultAddr != null ? model.defaultAddr : null);
        values.put("`realNameStatus`", model.realNameStatus);
        values.put("`phone`", model.phone != null ? model.phone : null);
        values.put("`nationCode`", model.nationCode != null ? model.nationCode : null);
        values.put("`diamonds`", model.diamonds);
        values.put("`power`", model.power);
        values.put("`points`", model.points);
        values.put("`balance`", model.balance);
        values.put("`couponTotal`", model.couponTotal);
        values.put("`boxOpenLeft`", model.boxOpenLeft);
        values.put("`idcardNo`", model.idcardNo != null ? model.idcardNo : null);
        values.put("`publicKey`", model.publicKey != null ? model.publicKey : null);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, User model, int start) {
        // Each index is the column's position plus `start`, so a caller can place these 27 values
        // after other parameters. With `start` 0, `id` binds at 1 and `publicKey` at 27.
        // `bindStringOrNull` writes SQL NULL for a null string.
        statement.bindLong(1 + start, model.id);
        statement.bindStringOrNull(2 + start, model.nickname);
        statement.bindStringOrNull(3 + start, model.avatar);
        statement.bindLong(4 + start, model.gender);
        statement.bindStringOrNull(5 + start, model.birthday);
        statement.bindLong(6 + start, model.createTime);
        // Booleans become 1L or 0L because the column type is INTEGER.
        statement.bindLong(7 + start, model.setLoginPass ? 1L : 0L);
        statement.bindLong(8 + start, model.setPayPass ? 1L : 0L);
        statement.bindLong(9 + start, model.nicknameModified ? 1L : 0L);
        statement.bindStringOrNull(10 + start, model.realName);
        statement.bindStringOrNull(11 + start, model.signature);
        statement.bindStringOrNull(12 + start, model.loginKey);
        statement.bindStringOrNull(13 + start, model.loginToken);
        statement.bindStringOrNull(14 + start, model.homePage);
        statement.bindStringOrNull(15 + start, model.unionid);
        statement.bindStringOrNull(16 + start, model.defaultAddr);
        statement.bindLong(17 + start, model.realNameStatus);
        statement.bindStringOrNull(18 + start, model.phone);
        statement.bindStringOrNull(19 + start, model.nationCode);
        // `diamonds`, `points` and `balance` are bound as doubles to match their REAL columns,
        // while the other numeric fields go through `bindLong`.
        statement.bindDouble(20 + start, model.diamonds);
        statement.bindLong(21 + start, model.power);
        statement.bindDouble(22 + start, model.points);
        statement.bindDouble(23 + start, model.balance);
        statement.bindLong(24 + start, model.couponTotal);
        statement.bindLong(25 + start, model.boxOpenLeft);
        statement.bindStringOrNull(26 + start, model.idcardNo);
        statement.bindStringOrNull(27 + start, model.publicKey);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, User model) {
        // Indices 1 to 27 fill the SET list of `getUpdateStatementQuery` in column order, with no
        // offset, unlike the insert binding.
        statement.bindLong(1, model.id);
        statement.bindStringOrNull(2, model.nickname);
        statement.bindStringOrNull(3, model.avatar);
        statement.bindLong(4, model.gender);
        statement.bindStringOrNull(5, model.birthday);
        statement.bindLong(6, model.createTime);
        statement.bindLong(7, model.setLoginPass ? 1L : 0L);
        statement.bindLong(8, model.setPayPass ? 1L : 0L);
        statement.bindLong(9, model.nicknameModified ? 1L : 0L);
        statement.bindStringOrNull(10, model.realName);
        statement.bindStringOrNull(11, model.signature);
        statement.bindStringOrNull(12, model.loginKey);
        statement.bindStringOrNull(13, model.loginToken);
        statement.bindStringOrNull(14, model.homePage);
        statement.bindStringOrNull(15, model.unionid);
        statement.bindStringOrNull(16, model.defaultAddr);
        statement.bindLong(17, model.realNameStatus);
        statement.bindStringOrNull(18, model.phone);
        statement.bindStringOrNull(19, model.nationCode);
        statement.bindDouble(20, model.diamonds);
        statement.bindLong(21, model.power);
        statement.bindDouble(22, model.points);
        statement.bindDouble(23, model.balance);
        statement.bindLong(24, model.couponTotal);
        statement.bindLong(25, model.boxOpenLeft);
        statement.bindStringOrNull(26, model.idcardNo);
        statement.bindStringOrNull(27, model.publicKey);
        // Index 28 is the `WHERE id=?` placeholder. Because the SET clause writes the same
        // `model.id`, an update only rewrites the row already holding that id and never moves it
        // to another key.
        statement.bindLong(28, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, User model) {
        // The delete query has a single placeholder, the primary key.
        statement.bindLong(1, model.id);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, User model) {
        // The `OrDefault` getters look the column up by name and fall back to a default when the
        // column is absent from the cursor or NULL. That lets partial projections load without
        // throwing.
        model.id = cursor.getLongOrDefault("id");
        model.nickname = cursor.getStringOrDefault("nickname");
        model.avatar = cursor.getStringOrDefault("avatar");
        model.gender = cursor.getIntOrDefault("gender");
        model.birthday = cursor.getStringOrDefault("birthday");
        model.createTime = cursor.getLongOrDefault("createTime");
        // Booleans get no `OrDefault` helper here. Index -1 means the column is not in the cursor,
        // and in that case, or when the value is NULL, the field is forced to false rather than
        // left with its previous value.
        int index_setLoginPass = cursor.getColumnIndex("setLoginPass");
        if (index_setLoginPass != -1 && !cursor.isNull(index_setLoginPass)) {
            model.setLoginPass = cursor.getBoolean(index_setLoginPass);
        } else {
            model.setLoginPass = false;
        }
        int index_setPayPass = cursor.getColumnIndex("setPayPass");
        if (index_setPayPass != -1 && !cursor.isNull(index_setPayPass)) {
            model.setPayPass = cursor.getBoolean(index_setPayPass);
        } else {
            model.setPayPass = false;
        }
        int index_nicknameModified = cursor.getColumnIndex("nicknameModified");
        if (index_nicknameModified != -1 && !cursor.isNull(index_nicknameModified)) {
            model.nicknameModified = cursor.getBoolean(index_nicknameModified);
        } else {
            model.nicknameModified = false;
        }
        // From here on, the remaining string, int and double columns are read the same way as the
        // first six.
        model.realName = cursor.getStringOrDefault("realName");
        model.signature = cursor.getStringOrDefault("signature");
        model.loginKey = cursor.getStringOrDefault("loginKey");
        model.loginToken = cursor.getStringOrDefault("loginToken");
        model.homePage = cursor.getStringOrDefault("homePage");
        model.unionid = cursor.getStringOrDefault("unionid");
        model.defaultAddr = cursor.getStringOrDefault("defaultAddr");
        model.realNameStatus = cursor.getIntOrDefault("realNameStatus");
        model.phone = cursor.getStringOrDefault("phone");
        model.nationCode = cursor.getStringOrDefault("nationCode");
        model.diamonds = cursor.getDoubleOrDefault("diamonds");
        model.power = cursor.getIntOrDefault("power");
        model.points = cursor.getDoubleOrDefault("points");
        model.balance = cursor.getDoubleOrDefault("balance");
        model.couponTotal = cursor.getIntOrDefault("couponTotal");
        model.boxOpenLeft = cursor.getIntOrDefault("boxOpenLeft");
        model.idcardNo = cursor.getStringOrDefault("idcardNo");
        model.publicKey = cursor.getStringOrDefault("publicKey");
    }

    @Override
    public final boolean exists(User model, DatabaseWrapper wrapper) {
        // Counts the rows matching the primary-key clause. `hasData` yields true when a row with
        // `model.id` is present in the database given by `wrapper`.
        return SQLite.selectCountOf().from(User.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(User model) {
        // The clause holds only `id = model.id`. This is the sole key test used by `exists`, and
        // its condition matches the WHERE part of the update and delete queries.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        // The column list and its 27 placeholders must stay in the order `bindToInsertStatement`
        // uses. A mismatch would silently store values in the wrong columns.
        return "INSERT INTO `User`(`id`,`nickname`,`avatar`,`gender`,`birthday`,`createTime`,`setLoginPass`,`setPayPass`,`nicknameModified`,`realName`,`signature`,`loginKey`,`loginToken`,`homePage`,`unionid`,`defaultAddr`,`realNameStatus`,`phone`,`nationCode`,`diamonds`,`power`,`points`,`balance`,`couponTotal`,`boxOpenLeft`,`idcardNo`,`publicKey`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // `IF NOT EXISTS` makes repeated creation harmless. Booleans map to INTEGER and doubles to
        // REAL, and `id` is declared as the primary key, so two rows cannot share an id.
        return "CREATE TABLE IF NOT EXISTS `User`(`id` INTEGER, `nickname` TEXT, `avatar` TEXT, `gender` INTEGER, `birthday` TEXT, `createTime` INTEGER, `setLoginPass` INTEGER, `setPayPass` INTEGER, `nicknameModified` INTEGER, `realName` TEXT, `signature` TEXT, `loginKey` TEXT, `loginToken` TEXT, `homePage` TEXT, `unionid` TEXT, `defaultAddr` TEXT, `realNameStatus` INTEGER, `phone` TEXT, `nationCode` TEXT, `diamonds` REAL, `power` INTEGER, `points` REAL, `balance` REAL, `couponTotal` INTEGER, `boxOpenLeft` INTEGER, `idcardNo` TEXT, `publicKey` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        // One placeholder, filled by `bindToDeleteStatement` with `model.id`.
        return "DELETE FROM `User` WHERE `id`=?";
    }

    @Override
    public final String getTableName() {
        // Returned quoted with backticks, the same form the SQL strings in this adapter use.
        return "`User`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // 28 placeholders: 27 for SET in column order and a final one for the key in WHERE,
        // matching `bindToUpdateStatement` index for index.
        return "UPDATE `User` SET `id`=?,`nickname`=?,`avatar`=?,`gender`=?,`birthday`=?,`createTime`=?,`setLoginPass`=?,`setPayPass`=?,`nicknameModified`=?,`realName`=?,`signature`=?,`loginKey`=?,`loginToken`=?,`homePage`=?,`unionid`=?,`defaultAddr`=?,`realNameStatus`=?,`phone`=?,`nationCode`=?,`diamonds`=?,`power`=?,`points`=?,`balance`=?,`couponTotal`=?,`boxOpenLeft`=?,`idcardNo`=?,`publicKey`=? WHERE `id`=?";
    }
}
