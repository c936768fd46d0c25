package com.galtevik.scanner.function.item;

import androidx.lifecycle.Lifecycle;

import kotlin.jvm.functions.Function0;

/**
 * Wraps a no-argument function as a LifecycleOwner, invoking it afresh on every getLifecycle call
 * and casting the result to Lifecycle.
 */
final class LambdaLifecycleProvider implements androidx.lifecycle.LifecycleOwner  {
   private final Function0 block;

   @Override
   public final Lifecycle getLifecycle()  {
      return (Lifecycle)this.block.invoke();
   }

   LambdaLifecycleProvider(Function0 block) {
      this.block = block;
   }
}
