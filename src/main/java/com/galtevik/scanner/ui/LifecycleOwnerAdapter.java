/*
 * Exposes a package-private LifecycleOwner whose lifecycle comes from a supplied function, invoked
 * again on every getLifecycle call.
 */
package com.galtevik.scanner.ui;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.functions.Function0;

final class LifecycleOwnerAdapter implements LifecycleOwner {

	private final Function0 supplier;

	LifecycleOwnerAdapter(Function0 supplier) {
		this.supplier = supplier;
	}

	@Override
	public final Lifecycle getLifecycle() {
		// The supplier's result is cast, so a non-Lifecycle value throws ClassCastException here.
		return (Lifecycle) supplier.invoke();
	}
}
