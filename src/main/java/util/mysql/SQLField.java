/*
 * Describes one table column (its name, a type code from ClassToSQLDB, a size, index flags, a
 * found marker and the current value kept as text) and renders it into SQL fragments.
 * getAlterCommand gives an ADD COLUMN clause, getUpdateCommand a column=value assignment and
 * getInsertCommand a bare value, each chosen by switching on the type code. String and text values
 * are quoted and escaped inline, while numeric values are pasted in as written.
 */
package util.mysql;

import util.ClassToSQLDB;

/**
 * Esta clase representa cada uno de los campos de la tabla
 */
public class SQLField {

    private String colum_name;
    private int data_type;
    private int size;
    private boolean found;
    private String curretValue;
    private boolean createIndex;

    public boolean isCreateIndex() {
        return createIndex;
    }

    public void setCreateIndex(boolean createIndex) {
        this.createIndex = createIndex;
    }

    public boolean isUniqueIndex() {
        return uniqueIndex;
    }

    public void setUniqueIndex(boolean uniqueIndex) {
        this.uniqueIndex = uniqueIndex;
    }
    private boolean uniqueIndex;

    /**
     * Every field starts from empty strings rather than null, so the builders below can
     * concatenate colum_name and call replace on curretValue without a null check.
     */
    public SQLField() {
        colum_name = "";
        data_type = 0;
        size = 0;
        found = false;
        curretValue = "";
        createIndex=false;
        uniqueIndex=false;

    }

    public String getCurretValue() {
        return curretValue;
    }

    /**
     * A null value is stored as an empty string, which keeps curretValue non-null for the replace
     * calls in the builders.
     */
    public void setCurretValue(String curretValue) {
        if (curretValue != null) {
            this.curretValue = curretValue;
        } else {
            this.curretValue = "";
        }
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getColum_name() {
        return colum_name;
    }

    public void setColum_name(String colum_name) {
        this.colum_name = colum_name;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    /**
     * Returns the ADD COLUMN clause for this field's type, or an empty string when the type code
     * matches no case. Numeric types default to 0, and strings use size as the VARCHAR length: a
     * field named code with size 40 gives ADD COLUMN code VARCHAR(40) null. Booleans are stored as
     * VARCHAR(5).
     */
    public String getAlterCommand() {
        String rest = "";
        switch (data_type) {
            case ClassToSQLDB.TYPE_NUMERIC_INT:
                rest = "ADD COLUMN " + colum_name + " INT NULL DEFAULT 0 ";
                break;
            case ClassToSQLDB.TYPE_NUMERIC_LONG:
            case ClassToSQLDB.TYPE_DATE_UNIX_TIME_STAMP:
                rest = "ADD COLUMN " + colum_name + " BIGINT(8) NULL DEFAULT 0 ";
                break;
            case ClassToSQLDB.TYPE_NUMERIC_DECIMAL_MONEY:
                rest = "ADD COLUMN " + colum_name + " DECIMAL(15,2) NULL DEFAULT 0 ";
                break;
            case ClassToSQLDB.TYPE_NUMERIC_DOUBLE:
                rest = "ADD COLUMN " + colum_name + " DOUBLE NULL DEFAULT 0 ";
                break;
            case ClassToSQLDB.TYPE_STRING:
                rest = "ADD COLUMN " + colum_name + " VARCHAR(" + String.valueOf(size) + ") null ";
                break;
            case ClassToSQLDB.TYPE_TEXT:
                rest = "ADD COLUMN " + colum_name + " LONGTEXT null";
                break;
            case ClassToSQLDB.TYPE_BOOLEAN:
                rest = "ADD COLUMN " + colum_name + " VARCHAR(5) null ";
                break;
        }

        return rest;
    }

    /**
     * Builds the col =value assignment. Numeric types insert curretValue unquoted, so it must
     * already be a valid SQL literal. A boolean or unknown type code yields an empty string,
     * because no case handles it.
     */
    public String getUpdateCommand() {
        String rest = "";
        switch (data_type) {
            case ClassToSQLDB.TYPE_NUMERIC_INT:
                rest = colum_name + " =" + curretValue;
                break;
            case ClassToSQLDB.TYPE_NUMERIC_LONG:
            case ClassToSQLDB.TYPE_DATE_UNIX_TIME_STAMP:
                rest = colum_name + " =" + curretValue;
                break;
            case ClassToSQLDB.TYPE_NUMERIC_DECIMAL_MONEY:
                rest = colum_name + " =" + curretValue;
                break;
            case ClassToSQLDB.TYPE_NUMERIC_DOUBLE:
                rest = colum_name + " =" + curretValue;
                break;
            case ClassToSQLDB.TYPE_STRING:
                // Backslashes and single quotes are doubled inside the quoted literal, so the
                // value it's becomes name ='it''s'.
                rest = colum_name + " ='" + curretValue.replace("\\", "\\\\").replaceAll("'", "''") + "'";
                break;
            case ClassToSQLDB.TYPE_TEXT:
                rest = colum_name + " ='" + curretValue.replace("\\", "\\\\").replaceAll("'", "''") + "'";
                break;
        }

        return rest;

    }

    /**
     * Returns only the value part for an INSERT, quoted the same way as getUpdateCommand. Any
     * unmatched type code, booleans included, falls to the default and returns curretValue as
     * written.
     */
    public String getInsertCommand() {
        String rest = "";
        switch (data_type) {
            case ClassToSQLDB.TYPE_NUMERIC_INT:
                rest = curretValue;
                break;
            case ClassToSQLDB.TYPE_NUMERIC_LONG:
            case ClassToSQLDB.TYPE_DATE_UNIX_TIME_STAMP:
                rest = curretValue;
                break;
            case ClassToSQLDB.TYPE_NUMERIC_DECIMAL_MONEY:
                rest = curretValue;
                break;
            case ClassToSQLDB.TYPE_NUMERIC_DOUBLE:
                rest = curretValue;

                break;
            case ClassToSQLDB.TYPE_STRING:
                rest = "'" + curretValue.replace("\\", "\\\\").replaceAll("'", "''") + "'";
                break;
            case ClassToSQLDB.TYPE_TEXT:
                rest = "'" + curretValue.replace("\\", "\\\\").replaceAll("'", "''") + "'";
                break;
            default:
                rest = curretValue;
                break;
        }

        return rest;

    }
}
