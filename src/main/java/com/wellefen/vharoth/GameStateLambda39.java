/*
 * Adds two boxed Integer values as a BiFunction; unboxing throws NullPointerException on a null
 * argument.
 */
package com.wellefen.vharoth;

import java.util.function.BiFunction;

/** Additionne deux entiers. */
public final class GameStateLambda39 implements BiFunction<Integer, Integer, Integer> {
  @Override
  public Integer apply(Integer cumul, Integer bonus) {
    return cumul + bonus;
  }
}
