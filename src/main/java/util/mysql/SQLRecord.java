/*
 * Collects the fields of one table row and writes them through a JDBC PreparedStatement. The write
 * is either an INSERT or an UPDATE of the row whose id_<table> column equals id_record, as chosen
 * by the command given at construction. The id_<table> column is skipped both when the SQL is
 * generated and when values are bound, which keeps placeholders and values aligned. Both
 * statements stamp lastupdate, and inserts also stamp created, with the current time in
 * milliseconds.
 */
package util.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.SQL_EXECUTE_STATUS;
import util.SQL_TYPE_WRITE_COMMAND;

/**
 * Esta clase se utiliza para gestionar el registro y actualizacion
 * de los datos
 */
public class SQLRecord {

    List<SQLField> fields;
    private SQL_TYPE_WRITE_COMMAND method;
    private Connection cnn;
    private String tableName;
    private int id_record;

    public SQLRecord(SQL_TYPE_WRITE_COMMAND sql_Method, Connection _cnn, String _tableName, int id_record) {
        this.fields = new ArrayList<SQLField>();
        this.method = sql_Method;
        this.cnn = _cnn;
        this.tableName = _tableName;
        this.id_record = id_record;
    }

    public List<SQLField> getFields() {
        return fields;
    }

    public void setFields(List<SQLField> fields) {
        this.fields = fields;
    }

    /**
     * Returns SQL_UPDATE_SUCCESS for either command unless an SQLException occurs. A message
     * starting with Duplicate entry maps to SQL_UPDATE_DUPLICATE_INDEX and any other failure to
     * SQL_UPDATE_ERROR. The exception is logged, not rethrown.
     */
    public SQL_EXECUTE_STATUS save() {
        SQL_EXECUTE_STATUS rest = SQL_EXECUTE_STATUS.SQL_UPDATE_SUCCESS;
        try {
            String command = "";
            switch (this.method) {
                case SQL_INSERT:
                    command = getInsertSQL();
                    break;
                case SQL_UPDATE:
                    command = getUpdateSQL();
                    break;
            }

            try (PreparedStatement st = cnn.prepareStatement(command)) {
            int index = 1;
            // Values are bound in list order with the id column skipped, matching the order in
            // which the builders emit placeholders. Every value goes through setString whatever
            // its type code.
            for (SQLField f : this.fields) {
                if (!f.getColum_name().equalsIgnoreCase("id_" + this.tableName)) {
                    st.setString(index++, f.getCurretValue());
                }
            }
            st.execute();
            st.close();
            }
        } catch (SQLException ex) {
            if(ex.getMessage().startsWith("Duplicate entry")){
            rest=SQL_EXECUTE_STATUS.SQL_UPDATE_DUPLICATE_INDEX;
            }
            else{
             rest=SQL_EXECUTE_STATUS.SQL_UPDATE_ERROR;
            }
            Logger.getLogger(SQLRecord.class.getName()).log(Level.SEVERE, null, ex);
        }
        return rest;
    }

    private String getUpdateSQL() {
        String timeStamp=String.valueOf(System.currentTimeMillis());
        String rest = "update " + this.tableName + " set lastupdate="+timeStamp+",";
        for (SQLField f : this.fields) {
            if (!f.getColum_name().equalsIgnoreCase("id_" + this.tableName)) {
                rest += f.getColum_name() + " =?,";
            }
        }
        // Drops the trailing comma. For table user with fields id_user, name and age and id_record
        // 5, the result is update user set lastupdate=T,name =?,age =? where id_user=5.
        rest = rest.substring(0, rest.length() - 1) + " where id_" + this.tableName + "=" + String.valueOf(id_record);

        return rest;

    }

    private String getInsertSQL() {
        String timeStamp=String.valueOf(System.currentTimeMillis());
        String rest = "insert into  " + this.tableName + " (";
        for (SQLField f : this.fields) {
            if (!f.getColum_name().equalsIgnoreCase("id_" + this.tableName)) {
                rest += f.getColum_name() + ",";
            }
        }
        rest+="created,lastupdate";
        rest+=") values (";
        for (SQLField f : this.fields) {
            if (!f.getColum_name().equalsIgnoreCase("id_" + this.tableName)) {
                rest += "?,";
            }
        }
        // Both audit columns get the same millisecond value as literals after the placeholders,
        // e.g. insert into  user (name,age,created,lastupdate) values (?,?,T,T).
        rest+=timeStamp+","+timeStamp+")";
        
        return rest;
        
    }
}
