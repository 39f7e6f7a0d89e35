/*
 * Callback for a loaded resource; ResourceCash passes null when a load fails.
 */
package com.ixnovik.mealbox.Domain.Model;

public interface ResourceListener<T> {
    void resourceReady(T resource);
}
