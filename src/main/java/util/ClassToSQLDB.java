/*
 * Maps Java classes whose fields carry the AnnClassToDB annotation onto relational tables through
 * reflection, plus a separate key/value store for serialized properties. UpdateObjectFieldToDB
 * first ensures a table named after the class exists, then queries INFORMATION_SCHEMA to add any
 * missing columns in one ALTER TABLE and any missing indexes. SaveObjectFieldToDB reads field
 * values through getters into SQLField objects and hands them to SQLRecord.save.
 * LoadObjectFieldFromResultSet does the reverse through setters. All methods share the connection
 * set by setCurrentConnection or getNewInstance. Most SQLExceptions are logged and swallowed
 * rather than thrown.
 */
package util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.mysql.SQLField;
import util.mysql.SQLRecord;
import util.mysql.SQLRecordLoaded;

public class ClassToSQLDB {

    /**
     * Type codes read from the annotation's type(); the load and save switches handle only the
     * numeric, string, text, boolean and date codes, so fields with other codes get no value.
     */
    public static final int TYPE_NUMERIC_INT = 0;
    public static final int TYPE_NUMERIC_LONG = 1;  
    public static final int TYPE_NUMERIC_DOUBLE = 9; 
    public static final int TYPE_NUMERIC_DECIMAL_MONEY = 10;      
    public static final int TYPE_STRING = 2;
    public static final int TYPE_DATE_UNIX_TIME_STAMP = 3;
    public static final int TYPE_BOOLEAN = 5;
    public static final int TYPE_TEXT = 6;  //carry long text !    
    public static final int TYPE_FILE_CHOOSE = 7;
    public static final int TYPE_ANY = 8;

    /**
     * Shared by every database method here; it stays null until setCurrentConnection or
     * getNewInstance supplies one.
     */
    private Connection cnn_corrente = null;
    /**
     * Lazily created by getIstance and shared by all its callers; that instance has no connection
     * until one is set.
     */
    private static ClassToSQLDB miaistanza = null;
    private String custom_table_name = null;
    /**
     * When a custom table is set, this value is both the var filter on lookups and the var written
     * on every row.
     */
    private String custom_ref_key_name = "";
    //optional for writing databse table
    private boolean create_missing_field; 
    /**
     * Read only by SaveObjectToDB; UpdateObjectFieldToDB always creates its class table regardless
     * of this flag.
     */
    private boolean create_missing_table;
    
    public boolean isCreate_missing_table() {
        return create_missing_table;
    }

    public void setCreate_missing_table(boolean create_missing_table) {
        this.create_missing_table = create_missing_table;
    }

    public boolean isCreate_missing_field() {
        return create_missing_field;
    }

    public void setCreate_missing_field(boolean create_missing_field) {
        this.create_missing_field = create_missing_field;
    }

    public String getCustom_table_name() {
        return custom_table_name;

    }

    /**
     * Both values are set together because SaveFieldValue filters rows by var only when
     * custom_table_name is non-null.
     */
    public void setCustom_table_name(String custom_table_name, String custom_ref_key_name) {
        this.custom_table_name = custom_table_name;
        this.custom_ref_key_name = custom_ref_key_name;
    }

    public Connection getCnn_corrente() {
        return cnn_corrente;
    }

    public void setCurrentConnection(Connection cnn_corrente) {
        this.cnn_corrente = cnn_corrente;
    }

    /**
     * Returns a fresh instance each call, unlike getIstance, so its flags and custom table do not
     * leak between callers.
     */
    public static ClassToSQLDB getNewInstance(Connection cnn) {
        ClassToSQLDB nuova=new ClassToSQLDB();
        nuova.setCurrentConnection(cnn);
        return nuova;
    }

    public static ClassToSQLDB getIstance() {
        if (miaistanza == null) miaistanza = new ClassToSQLDB();
        return miaistanza;
    }

    /* Creates the table of the class if missing, then adds missing columns and indexes
     
     */
    public void UpdateObjectFieldToDB(Class c,String schema) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        try {
            String nome_tabella = c.getSimpleName();
            // The class table must exist before the ALTER TABLE below; the boolean result is
            // ignored.
            CreaTabellaOggetto(nome_tabella);
            Field[] campi = c.getDeclaredFields();
            List<SQLField> fieldToUpdate=new ArrayList<>();
            List<SQLField> fieldToUpdateIndex=new ArrayList<>();
            
            for (final Field field : campi) {
                // Only declared fields of c itself are scanned, not superclass fields, and only
                // when save() equals "1" ignoring case.
                if (field.getAnnotation(AnnClassToDB.class) != null && field.getAnnotation(AnnClassToDB.class).save().equalsIgnoreCase("1")) {
                    // One INFORMATION_SCHEMA query per field; the returned SQLField already
                    // carries the field name as its column name.
                    SQLField myfield=FindFieldToDB(nome_tabella, field.getName(), schema);
                    if (myfield.isFound()==false){
                        myfield.setData_type(field.getAnnotation(AnnClassToDB.class).type());
                        myfield.setSize(field.getAnnotation(AnnClassToDB.class).size());
                        fieldToUpdate.add(myfield);
                    }
                    // Index candidates are collected even for columns that already existed,
                    // because index existence is checked separately below by name.
                    if (field.getAnnotation(AnnClassToDB.class).createIndex()){
                        myfield.setCreateIndex(field.getAnnotation(AnnClassToDB.class).createIndex());
                        myfield.setUniqueIndex(field.getAnnotation(AnnClassToDB.class).uniqueIndex());
                        fieldToUpdateIndex.add(myfield);
                    }
                }
            }
            
            if (fieldToUpdate.size()>0){
                 String sqlAler = "ALTER TABLE " + nome_tabella + " ";
            for (SQLField f : fieldToUpdate) {
                sqlAler = sqlAler + f.getAlterCommand() + " ,";
            }
            // Each command is followed by " ,", so dropping the last character removes the
            // trailing comma: commands A and B give "ALTER TABLE T A ,B ".
            sqlAler = sqlAler.substring(0, sqlAler.length() - 1);
            try (java.sql.Statement st = cnn_corrente.createStatement()) {
            System.out.println("ClassToSQLDB: " + sqlAler);
            st.execute(sqlAler);
            st.close();
            }
            }
             if (fieldToUpdateIndex.size()>0){
                  for (SQLField f : fieldToUpdateIndex) {
                java.sql.Statement st = cnn_corrente.createStatement();
                // Matches only schema and index name; the name embeds the table, so table Ordine
                // with column codice looks for Ordine_codice_idx.
                PreparedStatement ps = cnn_corrente.prepareStatement("SELECT INDEX_SCHEMA,INDEX_NAME FROM INFORMATION_SCHEMA.STATISTICS WHERE INDEX_SCHEMA = ? AND INDEX_NAME=?");
                ps.setString(1, schema);
                ps.setString(2, nome_tabella + "_" + f.getColum_name() + "_idx");
                ResultSet rs=ps.executeQuery();
                if (rs.next()==false){
                      String sqlAler = "ALTER TABLE " + nome_tabella + "  ADD " + (f.isUniqueIndex()?"UNIQUE ":"")+ "INDEX " + nome_tabella + "_" + f.getColum_name() + "_idx (" + f.getColum_name() + " ASC)";
                      System.out.println("ClassToSQLDB: " + sqlAler);
                 // A failed index creation is logged and the loop moves on to the next field.
                 try{
                       st.execute(sqlAler);
            }catch(SQLException ex){
                Logger.getLogger(ClassToSQLDB.class.getName()).log(Level.SEVERE, null, ex);
            }
                }
                rs.close();
                ps.close();
            st.close();
      
            }
             }
            
        
            
        } catch (SQLException ex) {
            Logger.getLogger(ClassToSQLDB.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Searches the runtime class and then each superclass in turn, returning true at the first
     * annotated field with that name whose json_Include() is "1". A same-named field marked
     * otherwise in a subclass does not stop the search. Returns false when no match is found.
     */
    public static synchronized boolean isJSonInclude(Object ob,String name_field) {
        Class c=ob.getClass();
        Class depclass;
        Field[] campi = c.getDeclaredFields();
            for (final Field field : campi) {
            if (field.getAnnotation(AnnClassToDB.class)!=null){
                if (field.getName().equals(name_field)){
                    if (field.getAnnotation(AnnClassToDB.class).json_Include().equalsIgnoreCase("1")) return true;
                }
            }
            }
        depclass = c.getSuperclass();
        while (depclass != null) {
                campi = depclass.getDeclaredFields();
                    for (final Field field : campi) {
                    if (field.getAnnotation(AnnClassToDB.class)!=null){
                        if (field.getName().equals(name_field)){
                            if (field.getAnnotation(AnnClassToDB.class).json_Include().equalsIgnoreCase("1")) return true;
                        }
                    }
                    }
            depclass = depclass.getSuperclass();
        }
        return false;
    }
    
    
    /* Fills the annotated fields of the object from the current row of the result set
     
     */
    public void LoadObjectFieldFromResultSet(SQLRecordLoaded object,ResultSet rs) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Only declared fields of the runtime class are filled; each column name equals the field
        // name.
        Class c = object.getClass();

        String campoToUpperCase = "";
        Field[] campi = c.getDeclaredFields();
        for (Field field : campi) {
            if (field.getAnnotation(AnnClassToDB.class) != null && field.getAnnotation(AnnClassToDB.class).save().equalsIgnoreCase("1")) {
                try {
                    campoToUpperCase = field.getName();
                    // Capitalizes just the first letter to form the setter name, so field prezzo
                    // uses setPrezzo.
                    campoToUpperCase = campoToUpperCase.substring(0, 1).toUpperCase() + campoToUpperCase.substring(1, campoToUpperCase.length());
                    Method metodo = null;
                    // The setter is looked up with the exact parameter type, primitive where
                    // shown; a missing setter throws NoSuchMethodException to the caller.
                    // Unix-timestamp and long fields both go through a long setter.
                    switch (field.getAnnotation(AnnClassToDB.class).type()) {
                        case ClassToSQLDB.TYPE_BOOLEAN:
                            metodo = c.getMethod("set" + campoToUpperCase, boolean.class);
                            metodo.invoke(object, rs.getBoolean(field.getName()));
                            break;                        
                        case ClassToSQLDB.TYPE_DATE_UNIX_TIME_STAMP:
                        case ClassToSQLDB.TYPE_NUMERIC_LONG:
                            metodo = c.getMethod("set" + campoToUpperCase, long.class);
                            metodo.invoke(object, rs.getLong(field.getName()));
                            break;                        
                        case ClassToSQLDB.TYPE_NUMERIC_INT:
                            metodo = c.getMethod("set" + campoToUpperCase, int.class);
                            metodo.invoke(object, rs.getInt(field.getName()));
                            break;                        
                        case ClassToSQLDB.TYPE_NUMERIC_DECIMAL_MONEY:
                            metodo = c.getMethod("set" + campoToUpperCase, BigDecimal.class);
                            metodo.invoke(object, rs.getBigDecimal(field.getName()));   
                            break;                        
                        case ClassToSQLDB.TYPE_NUMERIC_DOUBLE:
                            metodo = c.getMethod("set" + campoToUpperCase, double.class);
                            metodo.invoke(object, rs.getDouble(field.getName()));   
                            break;                        
                        case ClassToSQLDB.TYPE_STRING:
                        case ClassToSQLDB.TYPE_TEXT:
                            metodo = c.getMethod("set" + campoToUpperCase, String.class);
                            metodo.invoke(object, rs.getString(field.getName()));
                            break;                        
                     
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(ClassToSQLDB.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
                // Reads the created and lastupdate columns that CreaTabellaOggetto defines for
                // every class table.
                try {
                    object.setCreated(rs.getLong("created"));
                    object.setLastupdate(rs.getLong("lastupdate"));
                } catch (SQLException ex) {
                    Logger.getLogger(ClassToSQLDB.class.getName()).log(Level.SEVERE, null, ex);
                }
// The hook runs last, even if some column reads failed above.
object.afterRecordLoad();
        
     
    }
    /**
     * One parsed property from the serialized text; ReadRowsFromString fills key, value and type,
     * while var is left empty because SaveObjectToDB passes the reference key separately.
     */
    private class Rigo {

        private String key = "";
        private String value = "";
        private String type = "";
        private String var = "";
        private boolean chiave_presente = false;

        public boolean isChiave_presente() {
            return chiave_presente;
        }

        public void setChiave_presente(boolean chiave_presente) {
            this.chiave_presente = chiave_presente;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getVar() {
            return var;
        }

        public void setVar(String var) {
            this.var = var;
        }

    }

    /**
     * Collects every saved field as an SQLField whose value is a string and delegates the write to
     * SQLRecord, built with the table name, record id and insert/update mode. The result is
     * whatever SQLRecord.save reports.
     */
    public SQL_EXECUTE_STATUS SaveObjectFieldToDB(Object object, int id_record,SQL_TYPE_WRITE_COMMAND method) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
       
        Class c = object.getClass();
        String nome_tabella = c.getSimpleName();
        String campoToUpperCase = "";
        Field[] campi = c.getDeclaredFields();
        SQLRecord myrecord=new SQLRecord(method,cnn_corrente,nome_tabella,id_record);
        
        for (final Field campo : campi) {
            if (campo.getAnnotation(AnnClassToDB.class) != null && campo.getAnnotation(AnnClassToDB.class).save().equalsIgnoreCase("1")) {
                campoToUpperCase = campo.getName();
                campoToUpperCase = campoToUpperCase.substring(0, 1).toUpperCase() + campoToUpperCase.substring(1, campoToUpperCase.length());
                Method metodo = null;
                SQLField myfield=new SQLField();
                myfield.setData_type(campo.getAnnotation(AnnClassToDB.class).type());
                myfield.setColum_name(campo.getName());
  
                switch (campo.getAnnotation(AnnClassToDB.class).type()) {
                    case ClassToSQLDB.TYPE_BOOLEAN:
                        // Boolean fields use an isX getter while all other types use getX.
                        metodo = c.getMethod("is" + campoToUpperCase);
                        myfield.setCurretValue(String.valueOf(metodo.invoke(object)));                           
                        break;
                    case ClassToSQLDB.TYPE_NUMERIC_LONG:
                    case ClassToSQLDB.TYPE_NUMERIC_INT:                                                 
                    case ClassToSQLDB.TYPE_NUMERIC_DECIMAL_MONEY:
                    case ClassToSQLDB.TYPE_NUMERIC_DOUBLE:                                                 
                    case ClassToSQLDB.TYPE_DATE_UNIX_TIME_STAMP:
                        metodo = c.getMethod("get" + campoToUpperCase);
                        // String.valueOf turns a null BigDecimal into the text "null", not an SQL
                        // null.
                        myfield.setCurretValue(String.valueOf(metodo.invoke(object)));                           
                        break;

                    case ClassToSQLDB.TYPE_STRING:
                    case ClassToSQLDB.TYPE_TEXT:
                        metodo = c.getMethod("get" + campoToUpperCase);
                        // String values are cast directly, so a null string stays null.
                        myfield.setCurretValue((String) metodo.invoke(object));                           
                }    
                  // Fields whose type has no case are still added, with no current value set.
                  myrecord.getFields().add(myfield);
            }
        }
    
        return myrecord.save();
    }
    /**
     * Table and key column derive from the simple class name: Cliente with id 5 runs "delete from
     * Cliente where id_Cliente=5". It returns true whenever the statement runs without
     * SQLException, even if no row matched, and false for a null class.
     */
    public boolean delete_objectFromDB(Class c,int id_record){
        if (c!=null){
            try {
                Statement st=cnn_corrente.createStatement();
                st.execute("delete from "+c.getSimpleName()+" where id_"+c.getSimpleName() + "="+id_record);
                st.close();
                return true;
            } catch (SQLException ex) {
                Logger.getLogger(ClassToSQLDB.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }else return false;   
    }

    /* Writes each property of the text into the custom table when one is set, else into the table nome_oggetto
     
     */
    public void SaveObjectToDB(String nome_oggetto, String oggetto) {
        // custom_table_name overrides the given object name for both table creation and every row
        // written.
        String nome_tabella = (custom_table_name != null) ? custom_table_name : nome_oggetto;
        if (this.create_missing_table) {
            try {
                java.sql.Statement st = cnn_corrente.createStatement();
                // key is backquoted because KEY is a reserved word in MySQL.
                String sqlscript = "CREATE TABLE if not exists " + nome_tabella + " (`key` VARCHAR(255), value LONGTEXT, type VARCHAR(45), var VARCHAR(255))";
                System.out.println("ClassToSQLDB: " + sqlscript);
                st.execute(sqlscript);
                st.close();
            } catch (SQLException ex) {
                Logger.getLogger(ClassToSQLDB.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Each parsed row is written with var set to custom_ref_key_name, not the row's own empty
        // var.
        for (Rigo r : ReadRowsFromString(oggetto)) {
            SaveFieldValue(nome_tabella, r.getKey(), r.getValue(), r.getType(), custom_ref_key_name);
        }
    }

    /**
     * Upserts one key: updates the matching row if present, otherwise inserts it only when
     * create_missing_field is set, silently skipping it otherwise. nome_oggetto is the table name,
     * and null value or var are stored as empty strings.
     */
    private void SaveFieldValue(String nome_oggetto, String key, String value, String type, String var) {
        try {

            // With a custom table, rows are matched on key and var together, so one table can hold
            // the same key under different reference keys.
            String refFilter = (custom_table_name != null) ? " and var=?" : "";
            PreparedStatement st = cnn_corrente.prepareStatement("Select * from " + nome_oggetto + " where `key`=?" + refFilter);
            st.setString(1, key);
            if (custom_table_name != null) st.setString(2, custom_ref_key_name);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                PreparedStatement up = cnn_corrente.prepareStatement("update " + nome_oggetto + " set value=?, type=?, var=? where `key`=?" + refFilter);
                up.setString(1, value == null ? "" : value);
                up.setString(2, type);
                up.setString(3, var == null ? "" : var);
                up.setString(4, key);
                // The fifth parameter exists only when refFilter appended " and var=?".
                if (custom_table_name != null) up.setString(5, custom_ref_key_name);
                up.executeUpdate();
                up.close();
            } else {
                //if this is true insert the missing key as a new row
                if (this.create_missing_field) {
                    PreparedStatement ins = cnn_corrente.prepareStatement("insert into " + nome_oggetto + " (`key`,value,type,var) values (?,?,?,?)");
                    ins.setString(1, key);
                    ins.setString(2, value == null ? "" : value);
                    ins.setString(3, type);
                    ins.setString(4, var == null ? "" : var);
                    ins.executeUpdate();
                    ins.close();
                }
            }

            rs.close();
            st.close();

        } catch (SQLException ex) {
            Logger.getLogger(ClassToSQLDB.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Returns an SQLField whose found flag is true only when INFORMATION_SCHEMA lists the column
     * in that table and schema. On SQLException it reports not found, so the caller will try to
     * add the column.
     */
    private SQLField FindFieldToDB(String nome_oggetto, String fieldToFind,String schema) {
        SQLField f=new SQLField();
        f.setColum_name(fieldToFind);
        try {
            PreparedStatement st = cnn_corrente.prepareStatement("select * from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME=? and COLUMN_NAME=? and TABLE_SCHEMA=?");
            st.setString(1, nome_oggetto);
            st.setString(2, fieldToFind);
            st.setString(3, schema);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                f.setFound(true);
            } 

            rs.close();
            st.close();

        } catch (SQLException ex) {
            Logger.getLogger(ClassToSQLDB.class.getName()).log(Level.SEVERE, null, ex);
        }
        return f;

    }

    /**
     * Parses blocks separated by "[begin property]\n", each holding key=, value= and type= lines
     * in that order. For "[begin property]\nkey=k\nvalue=a@nb\ntype=2\n", it gives key k, value
     * "a", newline, "b", and type "2". A non-empty leading text before the first marker is parsed
     * as a block too. A block with fewer than three lines throws ArrayIndexOutOfBoundsException.
     */
    private ArrayList<Rigo> ReadRowsFromString(String oggetto) {
        ArrayList<Rigo> TuttiIRighi = new ArrayList<>();
        String[] pezzetti = oggetto.split("\\[begin property\\]\n");
        for (int i = 0; i < pezzetti.length; i++) {
            String string = pezzetti[i];
            if (!string.isEmpty()) {
                String[] prorieta = string.split("\n");
                Rigo r = new Rigo();
                r.setKey(prorieta[0].replaceFirst("key=", "").replaceAll("\n", ""));
                // The value's line breaks are encoded as "@n" and restored here.
                r.setValue(prorieta[1].replaceFirst("value=", "").replaceAll("\n", "").replaceAll("@n", "\n"));
                r.setType(prorieta[2].replaceFirst("type=", "").replaceAll("\n", ""));
                r.setChiave_presente(true);
                TuttiIRighi.add(r);
            }
        }
        return TuttiIRighi;

    }

    private boolean CreaTabellaOggetto(String nome_classe) {
        boolean rest = false;
        try {
            java.sql.Statement st = cnn_corrente.createStatement();
            // Every class table gets an auto-increment primary key id_<class> plus created and
            // lastupdate timestamp columns that LoadObjectFieldFromResultSet reads.
            String sqlscript = "CREATE TABLE if not exists " + nome_classe + " (id_" + nome_classe + " INT NOT NULL AUTO_INCREMENT, created BIGINT(8), lastupdate BIGINT(8), PRIMARY KEY (id_" + nome_classe + "))";
            // Statement.execute returns true only when the statement yields a result set, so this
            // flag does not report whether a table was created.
            rest = st.execute(sqlscript);
            if (rest) {
                System.out.println("ClassToSQLDB: " + sqlscript);
            }
            st.close();
        } catch (SQLException ex) {
            rest = false;
            Logger.getLogger(ClassToSQLDB.class.getName()).log(Level.SEVERE, null, ex);
        }
        return rest;
    }



     /**
      * Doubles every single quote for embedding in an SQL string literal, so "it's" becomes
      * "it''s". A null text gives an empty string.
      */
     public static String addQuote(String text) {
        if (text == null) {
            text = "";
        }
        String testo2 = "";
        char[] car = text.toCharArray();
        for (int i = 0; i <= car.length - 1; i++) {
            if (car[i] == '\'') {
                testo2 += "'";
            }
            testo2 += car[i];
        }

        return testo2;
    }

}
