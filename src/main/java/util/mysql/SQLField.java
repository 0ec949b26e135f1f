package util.mysql;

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

    public String getAlterCommand() {
        String rest = "";
        switch (data_type) {
            case 0:
                rest = "ADD COLUMN " + colum_name + " INT NULL DEFAULT 0 ";
                break;
            case 1:
            case 3:
                rest = "ADD COLUMN " + colum_name + " BIGINT(8) NULL DEFAULT 0 ";
                break;
            case 10:
                rest = "ADD COLUMN " + colum_name + " DECIMAL(15,2) NULL DEFAULT 0 ";
                break;
            case 9:
                rest = "ADD COLUMN " + colum_name + " DOUBLE NULL DEFAULT 0 ";
                break;
            case 2:
                rest = "ADD COLUMN " + colum_name + " VARCHAR(" + String.valueOf(size) + ") null ";
                break;
            case 6:
                rest = "ADD COLUMN " + colum_name + " LONGTEXT null";
                break;
            case 5:
                rest = "ADD COLUMN " + colum_name + " VARCHAR(5) null ";
                break;
        }

        return rest;
    }

    public String getUpdateCommand() {
        String rest = "";
        switch (data_type) {
            case 0:
                rest = colum_name + " =" + curretValue;
                break;
            case 1:
            case 3:
                rest = colum_name + " =" + curretValue;
                break;
            case 10:
                rest = colum_name + " =" + curretValue;
                break;
            case 9:
                rest = colum_name + " =" + curretValue;
                break;
            case 2:
                rest = colum_name + " ='" + curretValue.replace("\\", "\\\\").replaceAll("'", "''") + "'";
                break;
            case 6:
                rest = colum_name + " ='" + curretValue.replace("\\", "\\\\").replaceAll("'", "''") + "'";
                break;
        }

        return rest;

    }

    public String getInsertCommand() {
        String rest = "";
        switch (data_type) {
            case 0:
                rest = curretValue;
                break;
            case 1:
            case 3:
                rest = curretValue;
                break;
            case 10:
                rest = curretValue;
                break;
            case 9:
                rest = curretValue;

                break;
            case 2:
                rest = "'" + curretValue.replace("\\", "\\\\").replaceAll("'", "''") + "'";
                break;
            case 6:
                rest = "'" + curretValue.replace("\\", "\\\\").replaceAll("'", "''") + "'";
                break;
            default:
                rest = curretValue;
                break;
        }

        return rest;

    }
}
