/*
 * Supplies the table name that the model SQL targets.
 */
package com.z.api.database;

public interface TableNamed {
	public String tableName();
}
