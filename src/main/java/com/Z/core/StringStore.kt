/*
 * An interface for a string value that can be read or replaced, reached through a fixed key.
 */
package com.Z.core

/**
 * A value kept under a fixed key, e.g. an attribution SDK's app key ("af", "ko") that AppConfig
 * resolves.
 */
interface StringStore {
    fun getKey(): String
    fun getValue(): String?
    fun setValue(value: String?)
}
