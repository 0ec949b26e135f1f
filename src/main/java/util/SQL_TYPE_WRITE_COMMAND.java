/*
 * Write mode that SaveObjectFieldToDB passes through to SQLRecord.
 */
package util;

public enum SQL_TYPE_WRITE_COMMAND {
    SQL_UPDATE,
    SQL_INSERT
}
