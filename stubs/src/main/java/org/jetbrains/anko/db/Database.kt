// Stand-in for Anko SQLite (org.jetbrains.anko.db): ManagedSQLiteOpenHelper, column types,
// createTable, insert, select, delete, RowParser, parseList. Written from this project's callers,
// with only what they use. Values always reach SQLite as bound parameters.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** An open helper over the named database. */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version)

class SqlTypeModifier internal constructor(internal val sql: String)

class SqlType internal constructor(internal val sql: String) {
    operator fun plus(modifier: SqlTypeModifier): SqlType = SqlType("$sql ${modifier.sql}")
}

val INTEGER = SqlType("INTEGER")
val REAL = SqlType("REAL")
val TEXT = SqlType("TEXT")

val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val AUTOINCREMENT = SqlTypeModifier("AUTOINCREMENT")

enum class SqlOrderDirection { ASC, DESC }

private fun quote(identifier: String) = "\"" + identifier.replace("\"", "\"\"") + "\""

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS " else ""
    val columnsText = columns.joinToString(", ") { (name, type) -> "${quote(name)} ${type.sql}" }
    execSQL("CREATE TABLE $ifNotExistsText${quote(tableName)} ($columnsText)")
}

/** Inserts one row; returns its row id, or -1 on failure. */
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val contentValues = ContentValues()
    for ((column, value) in values) {
        // Only Float, Long and String; Anko also takes Int, Double, Boolean, ByteArray and null.
        when (value) {
            is Float -> contentValues.put(column, value)
            is Long -> contentValues.put(column, value)
            is String -> contentValues.put(column, value)
            else -> throw IllegalArgumentException("Column $column has unsupported type ${value?.javaClass?.name}")
        }
    }
    return insert(tableName, null, contentValues)
}

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private val orderBy = ArrayList<String>()
    private var limit: String? = null

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    // The value is quoted as one column name; Anko passes it as raw SQL, so expressions work
    // there.
    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        orderBy.add("${quote(value)} ${direction.name}")
        return this
    }

    /** Runs the query, hands the cursor to [f] and closes it afterwards. */
    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(tableName, null, null, null, null, null,
            if (orderBy.isEmpty()) null else orderBy.joinToString(", "), limit)
        return cursor.use { it.f() }
    }
}

interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}

/** Parses every row of the cursor, from the first; the cursor stands on the row being parsed. */
fun <T> Cursor.parseList(parser: RowParser<T>): List<T> {
    val result = ArrayList<T>(count)
    moveToPosition(-1)
    while (moveToNext()) {
        val columns = Array<Any?>(columnCount) { i ->
            when (getType(i)) {
                Cursor.FIELD_TYPE_NULL -> null
                Cursor.FIELD_TYPE_INTEGER -> getLong(i)
                Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
                Cursor.FIELD_TYPE_BLOB -> getBlob(i)
                else -> getString(i)
            }
        }
        result.add(parser.parseRow(columns))
    }
    return result
}

/**
 * Deletes the rows matching [whereClause]; each `{name}` in it becomes a `?` bound to the value
 * that [args] gives for that name. An empty clause deletes every row. Returns the rows deleted.
 */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val named = args.toMap()
    val bound = ArrayList<Any>()
    val where = Regex("\\{(\\w+)\\}").replace(whereClause) { match ->
        val name = match.groupValues[1]
        bound.add(named[name] ?: throw IllegalArgumentException("No value for {$name}"))
        "?"
    }
    val sql = "DELETE FROM ${quote(tableName)}" + if (where.isEmpty()) "" else " WHERE $where"
    val statement = compileStatement(sql)
    try {
        bound.forEachIndexed { i, value -> DatabaseUtils.bindObjectToProgram(statement, i + 1, value) }
        return statement.executeUpdateDelete()
    } finally {
        statement.close()
    }
}
