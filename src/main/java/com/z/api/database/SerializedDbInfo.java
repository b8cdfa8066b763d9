package com.z.api.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column metadata of a BaseDbModel field: the column name, the data type used to convert the
 * stored text back ("String", "long", "int", "integer" ...), and whether it is part of the key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedDbInfo {
    String colName();

    String dataType();

    boolean isKey() default false;
}
