/*
 * Callback telling a caller that a named kind of data finished loading.
 */
package com.ralnoria.datahelpers;

public interface DataLoadListener {
    void onDataLoaded(String dataType);
}
