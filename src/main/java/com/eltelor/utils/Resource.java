/*
 * Carries one request state to an observer. The private constructor leaves only the three
 * factories, and each fills just its own slot: data is null unless status is SUCCESS, and
 * throwable is null unless it is ERROR.
 */
package com.eltelor.utils;

/**
 * State of a request handed to an observer: loading, its data, or its error.
 */
public class Resource<T> {

    public enum Status {SUCCESS, ERROR, LOADING}

    public final Status status;
    public final T data;
    public final Throwable throwable;

    private Resource(Status status, T data, Throwable throwable) {
        this.status = status;
        this.data = data;
        this.throwable = throwable;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(Throwable throwable) {
        return new Resource<>(Status.ERROR, null, throwable);
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(Status.LOADING, null, null);
    }
}
