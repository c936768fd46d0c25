/*
 * Looks up integer resource ids by reflection: it loads the class named classNamePrefix plus a
 * type segment, reads a static int field by name, and returns -1 on any failure.
 */
package com.galtevik.scanner.compat

@Suppress("PrivatePropertyName", "unused")
object ResourceIds {

    private val EMPTY_IDS = intArrayOf()

    private val classNamePrefix = EMPTY_IDS.joinToString(separator = ""){ it.toChar().toString() }

    private val cache = LinkedHashMap<String, Int>()

    /**
     * 获得基本属性的id。
     */
    @JvmStatic
    fun getId(name:String): Int {
        return lookupId("", name)
    }

    /**
     * 获得属性id。
     */
    @JvmStatic
    fun getAttrId(name: String): Int {
        return lookupId("attr", name)
    }

    /**
     * 查找id。
     */
    @JvmStatic
    fun lookupId(type: String, name: String): Int {
        val className = classNamePrefix + type
        return cache[className] ?: try {
            val cls = Class.forName(className)
            // getInt(null) reads a static field. A missing class or field, or a field that is not
            // an int, ends in the catch and gives -1.
            cls.getField(name).apply {
                isAccessible = true
            }.getInt(null)
        } catch (e: Exception) {
            -1
        }
    }

}
