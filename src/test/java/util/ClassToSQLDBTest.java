/*
 * Checks ClassToSQLDB and FactoryRecords against a live MySQL-compatible database reached through
 * DB_URL, DB_USER and DB_PASSWORD. Before each test the three tables are dropped and the Item
 * table is rebuilt from Item's annotations, so every test starts empty and ids begin at 1. Tests
 * write through ClassToSQLDB, then check either the raw rows fetched with rows() or the objects
 * that FactoryRecords loads back. Item covers each column type, Later.Item adds a field to the
 * same table, and SubItem checks annotation lookup through a superclass.
 */
package util;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import util.mysql.SQLRecordLoaded;

/* Runs on the MariaDB that scripts/start-db.sh starts; DB_URL, DB_USER and DB_PASSWORD point elsewhere */
public class ClassToSQLDBTest {

    /**
     * skipped (save="0") and the unannotated loaded flag get no columns, as the expected column
     * list shows. The write and lookup methods are stubs; the tests call ClassToSQLDB directly
     * instead.
     */
    public static class Item extends SQLRecordLoaded {
        @AnnClassToDB(type = ClassToSQLDB.TYPE_NUMERIC_INT) private int id_Item;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_NUMERIC_INT, createIndex = true) private int qty;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_NUMERIC_LONG) private long big;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_DATE_UNIX_TIME_STAMP) private long stamp;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_NUMERIC_DOUBLE) private double price;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_NUMERIC_DECIMAL_MONEY) private BigDecimal money = BigDecimal.ZERO;
        @AnnClassToDB(size = 40, createIndex = true, uniqueIndex = true) private String code;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_TEXT, json_Include = "1") private String notes;
        @AnnClassToDB(type = ClassToSQLDB.TYPE_BOOLEAN) private boolean flag;
        @AnnClassToDB(save = "0") private String skipped;
        private boolean loaded;

        public int getId_Item() { return id_Item; }
        public void setId_Item(int id_Item) { this.id_Item = id_Item; }
        public int getQty() { return qty; }
        public void setQty(int qty) { this.qty = qty; }
        public long getBig() { return big; }
        public void setBig(long big) { this.big = big; }
        public long getStamp() { return stamp; }
        public void setStamp(long stamp) { this.stamp = stamp; }
        public double getPrice() { return price; }
        public void setPrice(double price) { this.price = price; }
        public BigDecimal getMoney() { return money; }
        public void setMoney(BigDecimal money) { this.money = money; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getNotes() { return notes; }
        public void setNotes(String notes) { this.notes = notes; }
        public boolean isFlag() { return flag; }
        public void setFlag(boolean flag) { this.flag = flag; }

        /**
         * Lets a test see that loading called this hook on each record.
         */
        public void afterRecordLoad() { loaded = true; }
        public void beforeRecordLoad() { }
        public void afterRecordUpdate() { }
        public void beforeRecordUpdate() { }
        public SQL_EXECUTE_STATUS updateToDB(int id_Record) { return null; }
        public SQL_EXECUTE_STATUS addToDB() { return null; }
        public int _getLastInsertIDInConnection() { return 0; }
        public void deleteRecordFromDB(int id_Record) { }
        public List<Class> _getClassDependentTable() { return null; }
        public boolean _isPartOfCompanySpace() { return false; }
    }

    public static class SubItem extends Item { }

    /* The same table after a field was added to the class */
    public static class Later {
        /**
         * Shares the simple name Item, so UpdateObjectFieldToDB extends the existing Item table
         * with an extra column instead of creating a new table.
         */
        public static class Item {
            @AnnClassToDB(type = ClassToSQLDB.TYPE_NUMERIC_INT) private int extra;
        }
    }

    private Connection cnn;
    private ClassToSQLDB db;
    private String schema;

    @Before
    public void setUp() throws Exception {
        cnn = DriverManager.getConnection(env("DB_URL", "jdbc:mysql://localhost:3306/classtosqldb"),
                env("DB_USER", "classtosqldb"), env("DB_PASSWORD", "classtosqldb"));
        schema = cnn.getCatalog();
        Statement st = cnn.createStatement();
        for (String t : new String[]{"Item", "Props", "SharedProps"}) st.execute("drop table if exists " + t);
        st.close();
        db = ClassToSQLDB.getNewInstance(cnn);
        db.UpdateObjectFieldToDB(Item.class, schema);
    }

    @After
    public void tearDown() throws Exception {
        cnn.close();
    }

    private static String env(String name, String def) {
        String v = System.getenv(name);
        return v == null ? def : v;
    }

    /**
     * Binds each value as a string, in order, and joins each row's columns with "|", so a row
     * compares as one string such as "1|8|a2|false|8.25".
     */
    private List<String> rows(String sql, String... values) throws Exception {
        List<String> out = new ArrayList<>();
        PreparedStatement ps = cnn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            String row = rs.getString(1);
            for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) row += "|" + rs.getString(i);
            out.add(row);
        }
        ps.close();
        return out;
    }

    /**
     * Derives every value from qty so a loaded row can be checked against it: qty 3 gives big
     * 5000000003, which is beyond int range, stamp 1700000003, price 3.25, money 3.10 and notes
     * "line1\nline2 3".
     */
    private static Item item(int qty, String code, boolean flag) {
        Item it = new Item();
        it.setQty(qty);
        it.setBig(5000000000L + qty);
        it.setStamp(1700000000L + qty);
        it.setPrice(qty + 0.25);
        it.setMoney(new BigDecimal(qty + ".10"));
        it.setCode(code);
        it.setNotes("line1\nline2 " + qty);
        it.setFlag(flag);
        return it;
    }

    /**
     * Id 0 with SQL_INSERT adds a new row and lets the database assign its id.
     */
    private SQL_EXECUTE_STATUS insert(Item it) throws Exception {
        return db.SaveObjectFieldToDB(it, 0, SQL_TYPE_WRITE_COMMAND.SQL_INSERT);
    }

    private List<SQLRecordLoaded> load(String where, String order, String limit) {
        return FactoryRecords.getNewIstance(cnn).getRecordsObjects(cnn, where, order, limit, Item.class);
    }

    @Test
    public void tableIsCreatedWithColumnsAndIndexesThenExtended() throws Exception {
        String cols = "select COLUMN_NAME, COLUMN_TYPE from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA=? and TABLE_NAME='Item' order by COLUMN_NAME";
        String idx = "select INDEX_NAME, NON_UNIQUE from INFORMATION_SCHEMA.STATISTICS where TABLE_SCHEMA=? and TABLE_NAME='Item' order by INDEX_NAME";
        // Besides the annotated fields, the table gets created and lastupdate columns, and the
        // boolean is stored as varchar(5), which is why it reads back as "true" or "false".
        List<String> expected = new ArrayList<>(Arrays.asList("big|bigint(8)", "code|varchar(40)", "created|bigint(8)",
                "flag|varchar(5)", "id_Item|int(11)", "lastupdate|bigint(8)", "money|decimal(15,2)", "notes|longtext",
                "price|double", "qty|int(11)", "stamp|bigint(8)"));
        assertEquals(expected, rows(cols, schema));
        // Indexes are named table_field_idx; NON_UNIQUE 0 marks code's unique index and 1 marks
        // qty's plain one.
        assertEquals(Arrays.asList("Item_code_idx|0", "Item_qty_idx|1", "PRIMARY|0"), rows(idx, schema));

        // A second run on an unchanged class must leave columns and indexes as they are.
        db.UpdateObjectFieldToDB(Item.class, schema);
        assertEquals(expected, rows(cols, schema));
        assertEquals(Arrays.asList("Item_code_idx|0", "Item_qty_idx|1", "PRIMARY|0"), rows(idx, schema));

        db.UpdateObjectFieldToDB(Later.Item.class, schema);
        // Index 3 keeps the list in column-name order: big, code, created, extra, flag.
        expected.add(3, "extra|int(11)");
        assertEquals(expected, rows(cols, schema));
    }

    @Test
    public void insertThenLoadGivesEveryValueBack() throws Exception {
        // The code holds a single quote and a backslash to show that both come back unchanged
        // after the round trip.
        assertEquals(SQL_EXECUTE_STATUS.SQL_UPDATE_SUCCESS, insert(item(3, "it's a \\ path", true)));
        assertEquals(SQL_EXECUTE_STATUS.SQL_UPDATE_SUCCESS, insert(item(4, "b", false)));
        List<SQLRecordLoaded> list = load("", "order by id_Item", "");
        assertEquals(2, list.size());
        Item a = (Item) list.get(0);
        // The first row gets id 1 because setUp recreated the table.
        assertEquals(1, a.getId_Item());
        assertEquals(3, a.getQty());
        assertEquals(5000000003L, a.getBig());
        assertEquals(1700000003L, a.getStamp());
        assertEquals(3.25, a.getPrice(), 0);
        assertEquals(new BigDecimal("3.10"), a.getMoney());
        assertEquals("it's a \\ path", a.getCode());
        assertEquals("line1\nline2 3", a.getNotes());
        assertTrue(a.isFlag());
        assertTrue(a.loaded);
        // The loader fills the bookkeeping timestamps and hands its connection to each record.
        assertTrue(a.getCreated() > 0 && a.getLastupdate() > 0);
        assertSame(cnn, a.getSql_connection());
        assertFalse(((Item) list.get(1)).isFlag());
    }

    @Test
    public void repeatedUniqueValueIsDuplicateOtherFailureIsError() throws Exception {
        assertEquals(SQL_EXECUTE_STATUS.SQL_UPDATE_SUCCESS, insert(item(1, "same", true)));
        // A repeated value in the unique code column yields the duplicate status, not the generic
        // error.
        assertEquals(SQL_EXECUTE_STATUS.SQL_UPDATE_DUPLICATE_INDEX, insert(item(2, "same", true)));
        // The code is 42 characters, longer than the column's 40, so the database rejects it with
        // an error; only the first row is stored.
        assertEquals(SQL_EXECUTE_STATUS.SQL_UPDATE_ERROR, insert(item(3, "longer than the forty characters of a code", true)));
        assertEquals(1, load("", "", "").size());
    }

    @Test
    public void updateByIdChangesThatRow() throws Exception {
        insert(item(1, "a", true));
        insert(item(2, "b", true));
        Item changed = item(8, "a2", false);
        // Row 1 takes every value of item(8, "a2", false): qty 8, price 8.25 and flag "false"; row
        // 2 stays untouched.
        assertEquals(SQL_EXECUTE_STATUS.SQL_UPDATE_SUCCESS, db.SaveObjectFieldToDB(changed, 1, SQL_TYPE_WRITE_COMMAND.SQL_UPDATE));
        assertEquals(Arrays.asList("1|8|a2|false|8.25", "2|2|b|true|2.25"),
                rows("select id_Item, qty, code, flag, price from Item order by id_Item"));
    }

    @Test
    public void loadHonoursWhereOrderAndLimit() throws Exception {
        insert(item(5, "a", true));
        insert(item(9, "b", true));
        insert(item(7, "c", true));
        // qty>5 keeps 9 and 7; descending order with limit "1" leaves only qty 9, whose code is
        // "b".
        List<SQLRecordLoaded> list = load("where qty>5", "order by qty desc", "1");
        assertEquals(1, list.size());
        assertEquals("b", ((Item) list.get(0)).getCode());
        assertEquals(2, load("where qty>5", "", "").size());
        FactoryRecords factory = FactoryRecords.getNewIstance(cnn);
        assertEquals(7, ((Item) factory.findFirsRecord("where code='c'", Item.class)).getQty());
        assertNull(factory.findFirsRecord("where code='none'", Item.class));
    }

    @Test
    public void deleteRemovesTheRow() throws Exception {
        insert(item(1, "a", true));
        insert(item(2, "b", true));
        assertTrue(db.delete_objectFromDB(Item.class, 1));
        assertEquals(Arrays.asList("2"), rows("select id_Item from Item"));
        // A null class deletes nothing and returns false.
        assertFalse(db.delete_objectFromDB(null, 2));
    }

    @Test
    public void jsonIncludeReadsTheClassAndItsSuperclasses() {
        // Only notes has json_Include="1"; for SubItem the field is declared on Item, so the
        // lookup has to reach the superclass.
        assertTrue(ClassToSQLDB.isJSonInclude(new Item(), "notes"));
        assertFalse(ClassToSQLDB.isJSonInclude(new Item(), "code"));
        assertTrue(ClassToSQLDB.isJSonInclude(new SubItem(), "notes"));
        assertFalse(ClassToSQLDB.isJSonInclude(new SubItem(), "code"));
    }

    @Test
    public void addQuoteDoublesQuotes() {
        // Doubles each single quote, and null becomes an empty string.
        assertEquals("it''s ''x''", ClassToSQLDB.addQuote("it's 'x'"));
        assertEquals("", ClassToSQLDB.addQuote(null));
    }

    @Test
    public void sharedInstanceSavesThroughItsConnection() throws Exception {
        assertNotNull(ClassToSQLDB.getIstance());
        assertSame(ClassToSQLDB.getIstance(), ClassToSQLDB.getIstance());
        // The shared instance has to be given a connection before it can save.
        ClassToSQLDB.getIstance().setCurrentConnection(cnn);
        assertEquals(SQL_EXECUTE_STATUS.SQL_UPDATE_SUCCESS,
                ClassToSQLDB.getIstance().SaveObjectFieldToDB(item(1, "a", true), 0, SQL_TYPE_WRITE_COMMAND.SQL_INSERT));
        assertEquals(1, load("", "", "").size());
    }

    @Test
    public void propertyTextIsWrittenIntoTheKeyValueTable() throws Exception {
        String text = "[begin property]\nkey=a\nvalue=1\ntype=s\n[begin property]\nkey=b\nvalue=x\ntype=s\n";
        db.setCreate_missing_table(true);
        db.SaveObjectToDB("Props", text);
        // With only missing tables allowed, Props is created, but no row is written because its
        // key, value and type columns are missing.
        assertEquals(0, rows("select * from Props").size());
        db.setCreate_missing_field(true);
        db.SaveObjectToDB("Props", text);
        // Saving key b again replaces its value rather than adding a row, and "@n" is stored as a
        // newline.
        db.SaveObjectToDB("Props", "[begin property]\nkey=b\nvalue=p@nq\ntype=t\n");
        assertEquals(Arrays.asList("a|1|s", "b|p\nq|t"), rows("select `key`, value, type from Props order by `key`"));

        // Redirects writes to SharedProps, where the second argument goes into the var column, so
        // rows with the same key stay apart per var value.
        db.setCustom_table_name("SharedProps", "r1");
        db.SaveObjectToDB("Props", "[begin property]\nkey=a\nvalue=1\ntype=s\n");
        db.setCustom_table_name("SharedProps", "r2");
        db.SaveObjectToDB("Props", "[begin property]\nkey=a\nvalue=2\ntype=s\n");
        db.setCustom_table_name("SharedProps", "r1");
        db.SaveObjectToDB("Props", "[begin property]\nkey=a\nvalue=3\ntype=s\n");
        // The second r1 write replaced value 1 with 3; r2 kept its own row.
        assertEquals(Arrays.asList("a|3|r1", "a|2|r2"), rows("select `key`, value, var from SharedProps order by var"));
        // Props still holds only a and b, so the custom table name sent the later writes
        // elsewhere.
        assertEquals(2, rows("select * from Props").size());
    }
}
