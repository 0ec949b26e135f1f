package util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/* Marks a field of a class as a column of the class's table
 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AnnClassToDB {

    /**
     * Set this to "0" to leave the field out of the table. The test's skipped field gets no
     * column.
     */
    String save() default "1";

    int type() default ClassToSQLDB.TYPE_STRING;

    int size() default 255;

    boolean createIndex() default false;

    boolean uniqueIndex() default false;

    String json_Include() default "0";
}
