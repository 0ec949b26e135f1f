/*
 * Loads rows from the table named after a class into new instances of that class.
 * getRecordsObjects appends caller-supplied WHERE, ORDER and LIMIT text to a select. It
 * instantiates each row through the no-argument constructor, attaches the connection and fills
 * fields with a fresh ClassToSQLDB. Exceptions are logged and the records built so far are
 * returned.
 */
package util;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.mysql.SQLRecordLoaded;

public class FactoryRecords {
    /**
     * Read only by findFirsRecord; getRecordsObjects uses its own connection parameter.
     */
    private Connection cnn=null;
    
    public static FactoryRecords getNewIstance(){
        return new FactoryRecords();
    }

    public static FactoryRecords getNewIstance(Connection cnn){
        return new FactoryRecords(cnn);
    }
      public FactoryRecords(Connection cnn) {
        this.cnn=cnn;
    }
    public FactoryRecords() {
      }

    /**
     * Asks for up to 10 rows but returns only the first, or null when none came back or loading
     * failed.
     */
    public SQLRecordLoaded findFirsRecord(String whereclausle,Class cl){
        SQLRecordLoaded rec=null;
        List<SQLRecordLoaded> list=getRecordsObjects(cnn, whereclausle, "", "10", cl);
        if (list.isEmpty()==false) rec=list.get(0);
        return rec;
    }    
   
    
   public List<SQLRecordLoaded> getRecordsObjects(Connection cnn,String whereclausule,String order,String limt,Class c){
       List<SQLRecordLoaded> records=new ArrayList<>();
       // A non-empty limit gains its keyword, so "10" becomes "LIMIT 10", while an empty one adds
       // no clause.
       if (limt.isEmpty()==false) limt="LIMIT "+limt;
       try (Statement st=cnn.createStatement()) {
          
           // The where and order texts are inserted verbatim, so callers must include the WHERE
           // and ORDER BY keywords themselves.
           String sqlscript="select * from "+c.getSimpleName()+" "+whereclausule+" "+order+" "+limt;
           ResultSet rs=st.executeQuery(sqlscript);
           SQLRecordLoaded onj;
           while (rs.next()){
               // The class must extend SQLRecordLoaded and have an accessible no-argument
               // constructor.
               onj=(SQLRecordLoaded) c.newInstance();
               onj.setSql_connection(cnn);
               ClassToSQLDB.getNewInstance(cnn).LoadObjectFieldFromResultSet(onj, rs);
               records.add(onj);               
           }
           rs.close();
           st.close();
           
       } catch (SQLException ex) {
            Logger.getLogger(FactoryRecords.class.getName()).log(Level.SEVERE, null, ex);
       }  catch (InstantiationException ex) {
            Logger.getLogger(FactoryRecords.class.getName()).log(Level.SEVERE, null, ex);
       } catch (IllegalAccessException ex) {
            Logger.getLogger(FactoryRecords.class.getName()).log(Level.SEVERE, null, ex);
       } catch (NoSuchMethodException ex) {
            Logger.getLogger(FactoryRecords.class.getName()).log(Level.SEVERE, null, ex);
       } catch (IllegalArgumentException ex) {
            Logger.getLogger(FactoryRecords.class.getName()).log(Level.SEVERE, null, ex);
       } catch (InvocationTargetException ex) {
            Logger.getLogger(FactoryRecords.class.getName()).log(Level.SEVERE, null, ex);
       }
       return records;
   } 
    
}
