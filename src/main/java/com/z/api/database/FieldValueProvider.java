package com.z.api.database;

/**
 * Reads the current value of a key field when asked.
 */
public interface FieldValueProvider {
    Object getValue();
}
