/*
 * Stand-in for com.gu:option (not served here), with the members that the real
 * net.rdrei.android.dirchooser classes call: a value that may be absent.
 */
package com.gu.option;

public class Option<T> {
    private final T mValue;

    private Option(T value) {
        mValue = value;
    }

    public static <T> Option<T> some(T value) {
        if (value == null) {
            throw new IllegalArgumentException("some(null)");
        }
        return new Option<>(value);
    }

    public static <T> Option<T> none() {
        return new Option<>(null);
    }

    public static <T> Option<T> option(T value) {
        return new Option<>(value);
    }

    public T get() {
        if (mValue == null) {
            throw new IllegalStateException("get() on none");
        }
        return mValue;
    }

    public void foreach(UnitFunction<T> function) {
        if (mValue != null) {
            function.apply(mValue);
        }
    }
}
