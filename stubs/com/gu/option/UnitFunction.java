/*
 * Stand-in for com.gu:option's UnitFunction (not served here): what Option.foreach runs.
 */
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
