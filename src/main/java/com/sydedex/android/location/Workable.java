/*
 * Callback interface that hands a value of type T to work.
 */
package com.sydedex.android.location;

public interface Workable<T> {

    void work(T data);
}
