package util.mysql;

import java.sql.Connection;
import java.util.List;

import util.SQL_EXECUTE_STATUS;

/**
 * clase utilizada para el mapeo de los objetos a SQL
 */
public abstract class SQLRecordLoaded {        
    /**
     * Holds the connection and the created and lastupdate times for a mapped object.
     */
    private Connection sql_connection;
    private long created;
    private long lastupdate;

    
    public SQLRecordLoaded() {
       
        // Both times stay zero until set. SQLRecord writes the columns of the same name as epoch
        // milliseconds.
        created=0;
        lastupdate=0;
        
    }    
    public abstract void afterRecordLoad();
    public abstract void beforeRecordLoad();
    
    public abstract void afterRecordUpdate();
    public abstract void beforeRecordUpdate();
    
    /**
     * este metodo retorna el resultado del registro o actualizacion del
     * registro en la base de datos
     */
    public abstract SQL_EXECUTE_STATUS updateToDB(int id_Record);

    public abstract SQL_EXECUTE_STATUS addToDB();
     /**
     * Este metodo permite obtener el ultimo registro insertado durante una
     * conexion especifica
     */
    public abstract int _getLastInsertIDInConnection();

    /**
     * The id_Record argument selects the row to delete.
     */
    public abstract void deleteRecordFromDB(int id_Record);

    public abstract List<Class> _getClassDependentTable();
    
    public abstract boolean _isPartOfCompanySpace();

    public Connection getSql_connection() {
        return sql_connection;
    }

    public void setSql_connection(Connection sql_connection) {
        this.sql_connection = sql_connection;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(long lastupdate) {
        this.lastupdate = lastupdate;
    }
    
}
