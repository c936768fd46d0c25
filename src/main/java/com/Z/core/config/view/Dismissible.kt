/*
 * Single-method show contract that ResultPresenter uses for ads without a gate.
 */
package com.Z.core.config.view

/** A loaded full-screen ad (rewarded): proceed() shows it. */
interface Dismissible {
    fun proceed()
}
