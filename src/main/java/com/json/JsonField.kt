package com.json

/**
 * Marks a field that JsonMapper binds: name is its JSON key (the field's own name when empty),
 * and siameseKeys the separator that splits that key into a path through nested objects.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class JsonField(val name: String = "", val siameseKeys: String = "/")
