/*
 * Callback interface with one method, OnDataChanged, for telling an implementer that data changed.
 */
package com.ixvibex.mgwarehouse;

public interface MagDetachChanges {
    void OnDataChanged();
}
