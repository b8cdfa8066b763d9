package com.z.api.database;

/**
 * A key column of a BaseDbModel: its name, and the provider that reads the field's value at the
 * moment it is needed.
 */
public class KeyField {
    public String colName;
    public FieldValueProvider valueGetter;

    /**
     * null when no provider is set.
     */
    public Object getValue() {
        return valueGetter != null ? valueGetter.getValue() : null;
    }
}
