/*
 * Stores search records as JSON text in a history table with id and json columns, opening a fresh
 * HistoryOpenHelper on each call. Writes serialize the bean with toJson, and reads hand each row's
 * id and text to the caller's HistoryProxy, which builds the bean. Database errors are swallowed,
 * so callers get -1, 0, an empty list or null instead of an exception.
 */
package com.lorbelix.cache

import android.content.ContentValues
import android.content.Context
import android.database.SQLException

/**
 * 搜索历史的数据库操作
 */
object HistoryDao {
    /**
     * Column order matters: readers take the id from index 0 and the JSON from index 1.
     */
    private val PROJECTION = arrayOf("id", "json")
    private val COUNT_PROJECTION = arrayOf("COUNT(1)")

    /**
     * 删除所有数据
     * @param context : Context
     * @return : None
     */
    fun deleteAll(context: Context) {
        val openHelper = HistoryOpenHelper(context)
        try {
            // Removes every row, whichever proxy wrote it.
            openHelper.writableDatabase.use { db -> db.delete("history", null, null) }
        } catch (err: SQLException) {
        }

    }

    /**
     * 通过id删除
     * @param context
     * @param id : Int
     * @return : None
     */
    fun deleteById(context: Context, id: Int) {
        val openHelper = HistoryOpenHelper(context)

        try {
            openHelper.writableDatabase
                    .delete("history", "id=" + id, null)
        } catch (err: SQLException) {
        }

    }

    /**
     * 插入数据
     * @param context
     * @param baseBean : BaseBean
     * @return :
     *     成功返回该行ID；
     *     否则返回-1
     */
    fun insert(context: Context, baseBean: BaseBean): Int {
        val values = ContentValues()
        // The row id comes from the table, not from the bean; update matches on bean.id, so that
        // field must hold the value returned here.
        values.put("json", baseBean.toJson().toString())
        val openHelper = HistoryOpenHelper(context)
        var id = -1
        try {
            // SQLiteDatabase.insert returns -1 on failure, which matches the default above.
            id = openHelper.writableDatabase.use { db ->
                db.insert(
                    "history",
                    "json",
                    values
                ).toInt()
            }
        } catch (err: Exception) {
        }

        return id
    }

    /**
     * 数据库更新
     * @param context
     * @param baseBean : BaseBean
     * @return : 更新的数量，成功为1，失败为0
     */
    fun update(context: Context, baseBean: BaseBean): Int {
        val openHelper = HistoryOpenHelper(context)
        val values = ContentValues()
        values.put("json", baseBean.toJson().toString())
        var result = 0
        try {
            // Matches the row whose id equals baseBean.id, so a bean still holding -1 updates
            // nothing and 0 is returned.
            result = openHelper.writableDatabase
                .use { db -> db.update("history", values, "id=" + baseBean.id, null) }
        } catch (err: Exception) {
        }

        return result
    }

    /**
     * 查询全部数据
     * @param context
     * @return : 查询到的数据列表
     */
    fun findAll(context: Context, proxy: HistoryManager.HistoryProxy): List<BaseBean> {
        val openHelper = HistoryOpenHelper(context)
        val results = ArrayList<BaseBean>()
        try {
            // Rows come newest first by id. A row that fails to parse is skipped, the others are
            // still returned.
            openHelper.readableDatabase.use { db ->
                db.query(
                    "history",
                    PROJECTION,
                    null,
                    null,
                    null,
                    null,
                    "id DESC"
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        // A non-numeric id is passed to the proxy as -1.
                        val id = cursor.getString(0).toIntOrNull() ?: -1
                        val jsonStr = cursor.getString(1)
                        if (jsonStr.isNotEmpty()) {
                            // The query does not filter by proxy, so this proxy parses every
                            // stored row.
                            runCatching { proxy.parseBean(id, jsonStr) }.onSuccess { results.add(it) }
                        }
                    }
                }
            }
        } catch (err: Exception) {
        }

        return results
    }

    /**
     * 通过ID查询数据
     * @param context
     * @param id : int
     * @return : 查询到的数据，失败返回null
     */
    fun findById(context: Context, id: Int, proxy: HistoryManager.HistoryProxy): BaseBean? {
        val openHelper = HistoryOpenHelper(context)

        var result: BaseBean? = null
        try {
            result = openHelper.readableDatabase.use { db ->
                db.query(
                    "history", PROJECTION,
                    "id=?", arrayOf(id.toString() + ""), null, null,
                    "id DESC"
                )
                    .use { cursor ->
                        cursor.moveToFirst()
                        // If no row matches, reading the empty cursor throws and the catch leaves
                        // the result null.
                        val id = cursor.getString(0).toIntOrNull() ?: -1
                        val jsonStr = cursor.getString(1)
                        if (jsonStr.isNotEmpty()) {
                            proxy.parseBean(id, jsonStr)
                        } else null
                    }
            }
        } catch (e: Exception) {

        }

        return result
    }

}
