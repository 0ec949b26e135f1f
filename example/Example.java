/*
 * Defines a Customer entity whose annotated fields ClassToSQLDB maps to a table, then runs it end
 * to end against a MySQL-compatible database. main drops the tables, builds the Customer table
 * from the class, inserts, updates, loads, finds and deletes customers, then writes key/value
 * property text into a Settings table. Each Customer carries its own Connection, and every write
 * goes through a fresh ClassToSQLDB on that connection. The last-insert id must be read right
 * after each insert, before the next statement on the same connection.
 */
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import util.AnnClassToDB;
import util.ClassToSQLDB;
import util.FactoryRecords;
import util.SQL_EXECUTE_STATUS;
import util.SQL_TYPE_WRITE_COMMAND;
import util.mysql.SQLRecordLoaded;

/* What a caller does: an entity class of its own, its table, saving, loading and deleting its objects */
public class Example {

    /**
     * Each annotated field becomes a column; unannotated types default to a string column of size
     * 255, as email's size=80 override shows. email also gets a unique index, which makes a second
     * row with the same email fail to insert.
     */
    public static class Customer extends SQLRecordLoaded {
        @AnnClassToDB(type = ClassToSQLDB.TYPE_NUMERIC_INT) private int id_Customer;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_NUMERIC_INT) private int visits;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_NUMERIC_LONG) private long points;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_DATE_UNIX_TIME_STAMP) private long birth;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_NUMERIC_DOUBLE) private double rating;
        /**
         * Starts at zero rather than null so an object built with the no-argument constructor
         * still has a balance to write.
         */
        @AnnClassToDB(type = ClassToSQLDB.TYPE_NUMERIC_DECIMAL_MONEY) private BigDecimal balance = BigDecimal.ZERO;
        @AnnClassToDB(size = 80, createIndex = true, uniqueIndex = true) private String email;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_TEXT) private String notes;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_BOOLEAN) private boolean active;

        public Customer() { }

        /**
         * The id is left at 0; the database assigns it on insert and the caller reads it back
         * through _getLastInsertIDInConnection. balance is parsed from text so a value such as
         * "120.50" keeps its exact scale, and a malformed string throws NumberFormatException
         * here.
         */
        public Customer(Connection cnn, int visits, long points, long birth, double rating, String balance, String email, String notes, boolean active) {
            setSql_connection(cnn);
            this.visits = visits;
            this.points = points;
            this.birth = birth;
            this.rating = rating;
            this.balance = new BigDecimal(balance);
            this.email = email;
            this.notes = notes;
            this.active = active;
        }

        public int getId_Customer() { return id_Customer; }
        public void setId_Customer(int id_Customer) { this.id_Customer = id_Customer; }
        public int getVisits() { return visits; }
        public void setVisits(int visits) { this.visits = visits; }
        public long getPoints() { return points; }
        public void setPoints(long points) { this.points = points; }
        public long getBirth() { return birth; }
        public void setBirth(long birth) { this.birth = birth; }
        public double getRating() { return rating; }
        public void setRating(double rating) { this.rating = rating; }
        public BigDecimal getBalance() { return balance; }
        public void setBalance(BigDecimal balance) { this.balance = balance; }
        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getNotes() { return notes; }
        public void setNotes(String notes) { this.notes = notes; }
        public boolean isActive() { return active; }
        public void setActive(boolean active) { this.active = active; }

        public void afterRecordLoad() { }
        public void beforeRecordLoad() { }
        public void afterRecordUpdate() { }
        public void beforeRecordUpdate() { }

        /**
         * Shared by insert and update: the record id and the write command choose between the two.
         * The checked reflection exception is rethrown unchecked so the public methods keep plain
         * signatures.
         */
        private SQL_EXECUTE_STATUS save(int id_Record, SQL_TYPE_WRITE_COMMAND method) {
            try {
                return ClassToSQLDB.getNewInstance(getSql_connection()).SaveObjectFieldToDB(this, id_Record, method);
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException(ex);
            }
        }

        public SQL_EXECUTE_STATUS updateToDB(int id_Record) { return save(id_Record, SQL_TYPE_WRITE_COMMAND.SQL_UPDATE); }

        /**
         * Id 0 stands for no row yet; the new row's id is not returned, so call
         * _getLastInsertIDInConnection next.
         */
        public SQL_EXECUTE_STATUS addToDB() { return save(0, SQL_TYPE_WRITE_COMMAND.SQL_INSERT); }

        /**
         * LAST_INSERT_ID() is scoped to the connection, so it must run on the same connection as
         * the insert and before any other insert on it; main reads it straight after each addToDB.
         * Returns 0 if the query yields no row.
         */
        public int _getLastInsertIDInConnection() {
            try (Statement st = getSql_connection().createStatement(); ResultSet rs = st.executeQuery("SELECT LAST_INSERT_ID()")) {
                return rs.next() ? rs.getInt(1) : 0;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        public void deleteRecordFromDB(int id_Record) { ClassToSQLDB.getNewInstance(getSql_connection()).delete_objectFromDB(Customer.class, id_Record); }

        public List<Class> _getClassDependentTable() { return new ArrayList<>(); }

        public boolean _isPartOfCompanySpace() { return false; }

        /**
         * Newlines in notes are escaped so each record prints on one line.
         */
        public String toString() {
            return "Customer " + id_Customer + ": " + email + ", visits " + visits + ", points " + points + ", birth " + birth
                    + ", rating " + rating + ", balance " + balance + ", active " + active + ", notes " + notes.replace("\n", "\\n");
        }
    }

    private static String env(String name, String def) {
        String v = System.getenv(name);
        return v == null ? def : v;
    }

    public static void main(String[] args) throws Exception {
        // Connection settings come from DB_URL, DB_USER and DB_PASSWORD, with local defaults when
        // a variable is unset.
        Connection cnn = DriverManager.getConnection(env("DB_URL", "jdbc:mysql://localhost:3306/classtosqldb"),
                env("DB_USER", "classtosqldb"), env("DB_PASSWORD", "classtosqldb"));
        try (Statement st = cnn.createStatement()) {
            // Dropping both tables first lets every run start from empty tables, so the ids read
            // back below begin fresh.
            st.execute("drop table if exists Customer");
            st.execute("drop table if exists Settings");
        }
        ClassToSQLDB db = ClassToSQLDB.getNewInstance(cnn);
        // Creates or extends the Customer table in the connection's current schema from the
        // class's annotated fields.
        db.UpdateObjectFieldToDB(Customer.class, cnn.getCatalog());

        Customer ann = new Customer(cnn, 3, 1200, 631152000L, 4.5, "120.50", "ann@example.com", "first customer\nlikes tea", true);
        System.out.println("insert ann: " + ann.addToDB());
        int id_ann = ann._getLastInsertIDInConnection();
        Customer bob = new Customer(cnn, 1, 80, 946684800L, 3.25, "0.99", "bob@example.com", "it's Bob", false);
        System.out.println("insert bob: " + bob.addToDB());
        int id_bob = bob._getLastInsertIDInConnection();
        // Reuses ann's email, so the unique index refuses this row; the tests expect
        // SQL_UPDATE_DUPLICATE_INDEX for this case.
        Customer copy = new Customer(cnn, 0, 0, 0, 0, "0", "ann@example.com", "", false);
        System.out.println("insert another ann@example.com: " + copy.addToDB());

        bob.setVisits(2);
        bob.setActive(true);
        // Writes every mapped field of bob over the row with id id_bob, so the other fields keep
        // the values bob was built with.
        System.out.println("update bob by id " + id_bob + ": " + bob.updateToDB(id_bob));

        FactoryRecords factory = FactoryRecords.getNewIstance(cnn);
        System.out.println("rows loaded by getRecordsObjects:");
        // Empty where and limit strings add no clause, so every customer row is loaded, in id
        // order.
        for (SQLRecordLoaded rec : factory.getRecordsObjects(cnn, "", "order by id_Customer", "", Customer.class)) {
            System.out.println("  " + rec);
        }
        // Returns the first matching record, or null when nothing matches.
        System.out.println("findFirsRecord where email='bob@example.com': " + factory.findFirsRecord("where email='bob@example.com'", Customer.class));

        ann.deleteRecordFromDB(id_ann);
        System.out.println("after deleting ann, id " + id_ann + ": " + factory.getRecordsObjects(cnn, "", "", "", Customer.class));

        // With only missing tables allowed, the Settings table would be created but no rows
        // written; allowing missing fields too lets the key, value and type columns be added and
        // the rows stored.
        db.setCreate_missing_table(true);
        db.setCreate_missing_field(true);
        // Each "[begin property]" block becomes one row from its key, value and type lines; "@n"
        // in a value is stored as a newline, which the loop below prints back as \n.
        db.SaveObjectToDB("Settings", "[begin property]\nkey=theme\nvalue=dark\ntype=string\n[begin property]\nkey=greeting\nvalue=Hello@nWorld\ntype=text\n");
        try (Statement st = cnn.createStatement(); ResultSet rs = st.executeQuery("select `key`, value, type from Settings")) {
            while (rs.next()) {
                System.out.println("Settings row: " + rs.getString(1) + " = " + rs.getString(2).replace("\n", "\\n") + " (" + rs.getString(3) + ")");
            }
        }
        cnn.close();
    }
}
