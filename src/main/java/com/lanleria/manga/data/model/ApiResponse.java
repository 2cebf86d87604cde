/*
 * Generic reply envelope holding an ok flag, a typed data payload and error text.
 */
package com.lanleria.manga.data.model;

public class ApiResponse<T> {
    public boolean ok;
    public T data;
    public String error;
}
