/*
 * Holds one statistics record: identity fields (app name, package, version and protocol or event
 * id) plus a list of data maps that grows when records with the same key are merged. equals and
 * hashCode use only the identity fields, so data, uploadId and needsUpload don't affect them.
 */
package com.n.statistics.internal

/**
 * 统计行为实体类
 */
class ActionEntry(
    /** app简称  */
    val name: String,
    /** app包名  */
    val packageName: String,
    /** app版本名  */
    val versionName: String,
    /** app版本号  */
    val versionCode: Int,
    /** 协议号; 上报事件时为事件Id  */
    val protocol: Int) : Cloneable {
    /** 本地存储中的记录id  */
    var uploadId: Int? = null

    /** 是否需要立即上传  */
    var needsUpload = false

    /** 统计的数据项, 同时可以将多个需要上传的字段组合起来  */
    val data = ArrayList<HashMap<String, Any?>>()

    val dataCount: Int
        get() = data.size

    /**
     * flushCache uses this as its batching key; entries with equal identity fields share it.
     */
    val key: String
        get() = "${name}_${packageName}_${versionName}_${versionCode}_$protocol"

    /**
     * 增加统计项
     */
    fun merge(vararg entrys: ActionEntry): ActionEntry {
        entrys.forEach {
            data.addAll(it.data)
        }

        return this
    }

    /**
     * uploadId is not carried over. The data maps are shared with the source, not duplicated.
     */
    fun copy(): ActionEntry {
        val e = ActionEntry(name, packageName, versionName, versionCode, protocol)
        e.needsUpload = needsUpload
        e.data.addAll(data)

        return e
    }

    override fun clone(): Any {
        return copy()
    }

    @Suppress("NO_REFLECTION_IN_CLASS_PATH", "UNCHECKED_CAST")
    fun toMap(): Map<String, Any?> {
        val m = HashMap<String, Any?>()

        m["name"] = name
        m["packageName"] = packageName
        m["versionName"] = versionName
        m["versionCode"] = versionCode
        m["protocol"] = protocol
        m["data"] = data

        return m
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else when (other) {
            is ActionEntry -> name == other.name && packageName == other.packageName &&
                    versionName == other.versionName && versionCode == other.versionCode &&
                    protocol == other.protocol
            else -> false
        }
    }

    override fun hashCode(): Int {

        return 31 * (31 * (31 * (31 * name.hashCode() + packageName.hashCode()) +
                versionName.hashCode()) + versionCode) + protocol
    }

    /**
     * Lists every declared field, read by reflection, as name=value joined by commas.
     */
    override fun toString(): String {
        return this@ActionEntry::class.java.declaredFields.joinToString(",") {
            it.isAccessible = true

            @Suppress("NO_REFLECTION_IN_CLASS_PATH") it.name + "=" + it.get(this@ActionEntry)
        }
    }

    companion object
}
