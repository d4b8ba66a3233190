// Stand-in for sqldelight's android-driver (an AAR no registry here serves as a jar): a SqlDriver
// over android.database.sqlite, which creates the schema on first open.
package app.cash.sqldelight.driver.android

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteProgram
import app.cash.sqldelight.Query
import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import app.cash.sqldelight.db.SqlSchema

class AndroidSqliteDriver private constructor(
    private val helper: SQLiteOpenHelper?,
    private val openDb: SQLiteDatabase?,
) : SqlDriver {
    constructor(schema: SqlSchema<QueryResult.Value<Unit>>, context: Context, name: String? = null) : this(
        object : SQLiteOpenHelper(context, name, null, schema.version.toInt()) {
            override fun onCreate(db: SQLiteDatabase) {
                schema.create(AndroidSqliteDriver(null, db))
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                schema.migrate(AndroidSqliteDriver(null, db), oldVersion.toLong(), newVersion.toLong())
            }
        },
        null,
    )

    private val db: SQLiteDatabase get() = openDb ?: helper!!.writableDatabase
    private val listeners = mutableMapOf<String, MutableSet<Query.Listener>>()
    private val transactions = ThreadLocal<Transacter.Transaction>()

    override fun <R> executeQuery(
        identifier: Int?,
        sql: String,
        mapper: (SqlCursor) -> QueryResult<R>,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?,
    ): QueryResult<R> {
        val args = Binder(parameters).apply { binders?.invoke(this) }.values
        return db.rawQueryWithFactory({ _, driver, table, query ->
            args.forEachIndexed { i, v -> bind(query, i + 1, v) }
            android.database.sqlite.SQLiteCursor(driver, table, query)
        }, sql, null, "").use { mapper(AndroidCursor(it)) }
    }

    override fun execute(
        identifier: Int?,
        sql: String,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?,
    ): QueryResult<Long> {
        // The identifier is ignored, so each call compiles its statement again. The library caches
        // compiled statements by identifier.
        val args = Binder(parameters).apply { binders?.invoke(this) }.values
        return db.compileStatement(sql).use { st ->
            args.forEachIndexed { i, v -> bind(st, i + 1, v) }
            QueryResult.Value(st.executeUpdateDelete().toLong())
        }
    }

    override fun newTransaction(): QueryResult<Transacter.Transaction> {
        val enclosing = transactions.get()
        // This stub opens an exclusive SQLite transaction at every nesting level. The library
        // opens one non-exclusive transaction, for the outermost level only.
        db.beginTransaction()
        val transaction = object : Transacter.Transaction() {
            override val enclosingTransaction: Transacter.Transaction? = enclosing

            override fun endTransaction(successful: Boolean): QueryResult<Unit> {
                if (successful) db.setTransactionSuccessful()
                db.endTransaction()
                transactions.set(enclosing)
                return QueryResult.Unit
            }
        }
        transactions.set(transaction)
        return QueryResult.Value(transaction)
    }

    override fun currentTransaction(): Transacter.Transaction? = transactions.get()

    override fun addListener(vararg queryKeys: String, listener: Query.Listener) {
        synchronized(listeners) { queryKeys.forEach { listeners.getOrPut(it) { mutableSetOf() }.add(listener) } }
    }

    override fun removeListener(vararg queryKeys: String, listener: Query.Listener) {
        synchronized(listeners) { queryKeys.forEach { listeners[it]?.remove(listener) } }
    }

    override fun notifyListeners(vararg queryKeys: String) {
        val toNotify = synchronized(listeners) { queryKeys.flatMap { listeners[it].orEmpty() }.toSet() }
        toNotify.forEach { it.queryResultsChanged() }
    }

    override fun close() {
        openDb?.close() ?: helper?.close()
    }

    private fun bind(program: SQLiteProgram, index: Int, value: Any?) {
        when (value) {
            null -> program.bindNull(index)
            is Long -> program.bindLong(index, value)
            is Double -> program.bindDouble(index, value)
            is String -> program.bindString(index, value)
            is ByteArray -> program.bindBlob(index, value)
        }
    }

    private class Binder(parameters: Int) : SqlPreparedStatement {
        val values = arrayOfNulls<Any>(parameters)
        override fun bindBytes(index: Int, bytes: ByteArray?) { values[index] = bytes }
        override fun bindLong(index: Int, long: Long?) { values[index] = long }
        override fun bindDouble(index: Int, double: Double?) { values[index] = double }
        override fun bindString(index: Int, string: String?) { values[index] = string }
        override fun bindBoolean(index: Int, boolean: Boolean?) { values[index] = boolean?.let { if (it) 1L else 0L } }
    }

    private class AndroidCursor(private val cursor: Cursor) : SqlCursor {
        override fun next(): QueryResult<Boolean> = QueryResult.Value(cursor.moveToNext())
        override fun getString(index: Int): String? = if (cursor.isNull(index)) null else cursor.getString(index)
        override fun getLong(index: Int): Long? = if (cursor.isNull(index)) null else cursor.getLong(index)
        override fun getBytes(index: Int): ByteArray? = if (cursor.isNull(index)) null else cursor.getBlob(index)
        override fun getDouble(index: Int): Double? = if (cursor.isNull(index)) null else cursor.getDouble(index)
        override fun getBoolean(index: Int): Boolean? = getLong(index)?.let { it == 1L }
    }

}
