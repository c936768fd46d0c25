/*
 * Maps org.json text onto objects by reflection, guided by JsonField annotations on declared
 * fields. parseJson takes one object or an array of objects and passes each to bindObject.
 * bindObject instantiates the class and finds each field's value by its name or its alternate
 * keys. setFieldValue converts that value by field type: lists and maps recurse through their type
 * arguments, and convertValue parses scalars or binds any other class as a nested annotated
 * object.
 */
package com.json

import com.android.absbase.utils.getBySiameseKeys
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType

class JsonMapper {
    private fun getJsonAnnotation(element: AnnotatedElement): JsonField? =
        element.getAnnotation(JsonField::class.java)

    /**
     * Only fields declared on the class itself are scanned, not inherited ones. A class with no
     * annotated field throws, and convertValue catches this for nested values, but parseJson does
     * not.
     */
    private fun getAnnotatedFields(c: Class<*>): HashMap<Field, JsonField> {
        val map = HashMap<Field, JsonField>()
        c.declaredFields.forEach { field ->
            getJsonAnnotation(field)?.let { a -> map[field] = a }
        }
        if (map.isEmpty()) {
            throw RuntimeException(c.name + " not specified JSONField")
        } else return map
    }

    /**
     * Reads the type argument at index (the first by default) and unwraps a wildcard to its first
     * upper bound. Returns null for a non-parameterized field, or when the argument is not a plain
     * class.
     */
    private fun genericClass(field: Field, index: Int = 0): Class<*>? {
        return (field.genericType as? ParameterizedType)
            ?.actualTypeArguments
            ?.getOrNull(index)
            ?.let { t ->
                (t as? Class<*>)
                    ?: (t as? WildcardType)?.upperBounds?.firstOrNull() as? Class<*>
            }
    }

    private fun <T> setFieldValue(t: T, field: Field, o: Any) {
        // Needed so that private fields can be written.
        field.isAccessible = true
        val objectToSet: Any? = when {
            // Only fields declared exactly as List or ArrayList take this branch. Each element is
            // converted separately, so with Int elements [1,"x"] becomes [1, null]. An unresolved
            // element type, or a value that is not a JSONArray, gives null.
            field.type == List::class.java || field.type == ArrayList::class.java -> {
                genericClass(field)?.let { genericClass ->
                    if (o is JSONArray) {
                        ArrayList<Any?>(o.length()).apply {
                            repeat(o.length()) { i ->
                                add(convertValue(genericClass, o.opt(i)))
                            }
                        }
                    } else null
                }
            }

            // The map branch likewise needs the exact Map or HashMap type and a JSONObject value.
            // Anything else gives null.
            field.type == Map::class.java || field.type == HashMap::class.java -> {
                // A map's values take the second type argument; its keys are the JSON names.
                genericClass(field, 1)?.let { genericClass ->
                    if (o is JSONObject) parseMap(genericClass, o) else null
                }
            }

            else -> convertValue(field.type, o)
        }
        // Runs even when conversion produced null, so a present but unconvertible value replaces
        // the field's initial value with null; a primitive field keeps its initial value instead.
        if (objectToSet != null || !field.type.isPrimitive) field.set(t, objectToSet)
    }

    private fun <T> bindObject(
        c: Class<T>,
        fields: Map<Field, JsonField>,
        jsonNode: Any
    ): T {
        // Needs an accessible no-argument constructor, and a failure here is not caught in this
        // method.
        val t: T = c.newInstance()
        if (jsonNode is JSONObject) {
            fields.forEach { e ->
                val key = if (e.value.name.isEmpty()) e.key.name else e.value.name
                val o = jsonNode.getBySiameseKeys(key, e.value.siameseKeys)
                // A null lookup leaves the field at the value the constructor gave it.
                if (o != null) {
                    setFieldValue(t, e.key, o)
                }
            }
        }
        return t
    }

    private fun <T> parseMap(c: Class<T>, jsonNode: JSONObject): HashMap<String, T> {
        val map = HashMap<String, T>()
        // Each value is bound as an object of c. A value that is not a JSONObject yields an
        // instance holding only its constructed defaults, because bindObject skips non-object
        // nodes.
        jsonNode.keys().forEach { k ->
            jsonNode.opt(k)?.let { jNode ->
                map[k] = bindObject(c, getAnnotatedFields(c), jNode)
            }
        }
        return map
    }

    private fun convertValue(c: Class<*>, o: Any): Any? {
        when {
            c == String::class.java -> return o.toString()
            // Scalars are parsed from their string form. For example, both "12" and 12 give 12 for
            // Int, and unparseable text gives null.
            c == Int::class.javaObjectType || c == Int::class.javaPrimitiveType -> return o.toString().toIntOrNull()
            c == Float::class.javaObjectType || c == Float::class.javaPrimitiveType -> return o.toString().toFloatOrNull()
            c == Double::class.javaObjectType || c == Double::class.javaPrimitiveType -> return o.toString().toDoubleOrNull()
            c == Long::class.javaObjectType || c == Long::class.javaPrimitiveType -> return o.toString().toLongOrNull()
            // The result is true only for text equal to "true" ignoring case. Anything else, even
            // "1", gives false rather than null.
            c == Boolean::class.javaObjectType || c == Boolean::class.javaPrimitiveType -> return o.toString()
                .toBoolean()
            c == Any::class.java              -> return o
            else -> return try {
                bindObject(c, getAnnotatedFields(c), o)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * out accumulates across calls, and the result is its first element, which can come from an
     * earlier call. Blank text adds nothing.
     */
    fun <T> parseJson(text: String, clazz: Class<T>, out: ArrayList<T>): T? {
        val firstChar = text.trim().firstOrNull()
        if (firstChar != null) {
            // Array elements that are not objects are skipped. Malformed text makes the JSONArray
            // or JSONObject constructor throw.
            if (firstChar == '[') out.addAll(JSONArray(text).run {
                List<JSONObject?>(length()) { opt(it) as? JSONObject }.filterNotNull()
                    .map { jsonObj ->
                        bindObject(
                            clazz,
                            getAnnotatedFields(clazz),
                            jsonObj
                        )
                    }
            })
            else out.add(
                bindObject(
                    clazz,
                    getAnnotatedFields(clazz),
                    JSONObject(text)
                )
            )
        }
        return out.getOrNull(0)
    }
}
