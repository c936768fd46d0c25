package com.galtevik.scanner.function.item;

import androidx.lifecycle.Lifecycle;

import kotlin.jvm.functions.Function0;

/**
 * Turns a Kotlin no-argument function into a LifecycleOwner; each getLifecycle call invokes the
 * function and casts its result.
 */
final class LambdaLifecycleOwner implements androidx.lifecycle.LifecycleOwner  {
   private final Function0 block;

   @Override
   public final Lifecycle getLifecycle()  {
      return (Lifecycle)this.block.invoke();
   }

   LambdaLifecycleOwner(Function0 block) {
      this.block = block;
   }
}
