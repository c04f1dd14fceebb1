/*
 * Chooses dbmonster test-data generators for table columns from their JDBC type codes and, for
 * text columns, from their lower-cased names. suggestKeyGenerator picks one key generator for a
 * table's key columns, and suggestGenerator picks one value generator per column. Both first map
 * the column's type code to a standard java.sql.Types alias, using the dbmonster.jdbc.driver
 * property, and then test it against fixed groups of types. Text columns are then matched by name
 * against regular expressions, in a fixed order, to select a dictionary-backed generator; their
 * maximum length is capped at MAX_STR_SIZE.
 */
package com.m7.wide.database.gen;

import com.m7.wide.LogMgr;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseTable;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import pl.kernelpanic.dbmonster.generator.BasicDataGenerator;
import pl.kernelpanic.dbmonster.generator.BooleanGenerator;
import pl.kernelpanic.dbmonster.generator.DataGenerator;
import pl.kernelpanic.dbmonster.generator.DateTimeGenerator;
import pl.kernelpanic.dbmonster.generator.KeyGenerator;
import pl.kernelpanic.dbmonster.generator.MaxKeyGenerator;
import pl.kernelpanic.dbmonster.generator.NullGenerator;
import pl.kernelpanic.dbmonster.generator.NumberGenerator;
import pl.kernelpanic.dbmonster.generator.StringGenerator;
import pl.kernelpanic.dbmonster.generator.StringKeyGenerator;
import pl.kernelpanic.dbmonster.sql.ExtendedTypes;

/**
 *
 * This factory generates appropriate data generators based on the type of
 * a column.
 *
 */
public class GeneratorFactory {
    // This is used when creating string values
    private final static int MAX_STR_SIZE = 4096;


    /**
     * The columns list holds column names as Strings, each looked up in the table; the result is
     * null when no non-auto-increment column has an integer or text type.
     */
    public static KeyGenerator suggestKeyGenerator(
        DatabaseTable table, List columns, Properties properties

    ) {
        KeyGenerator keyGenerator = null;

        try {
            Iterator iter = columns.iterator();

            while (iter.hasNext()) {
                // A new generator replaces the previous one on each pass, so for a composite key
                // the last matching column decides which generator is returned.
                String columnName = (String)iter.next();
                DatabaseColumn dbColumn = table.getColumn(columnName);
                // Auto-increment columns are skipped, so no key generator is ever built for them.
                if (dbColumn.isAutoIncrement()) {
                    continue;
                }

                int dataType = dbColumn.getSQLType();

                // Take a wild stab in the dark as to what kind of generator
                // is needed
                if (isIntegerType(dataType, properties)) {
                    // MaxKeyGenerator is only given the column name here; no start value is set.
                    keyGenerator = new MaxKeyGenerator();
                    ((MaxKeyGenerator)keyGenerator).setColumnName(columnName);
                }
                else if (isTextType(dataType, properties)) {
                    // String keys start from "0".
                    keyGenerator = new StringKeyGenerator();
                    ((StringKeyGenerator)keyGenerator).setStartValue("0");
                    ((StringKeyGenerator)keyGenerator).setColumnName(columnName);
                }
                else {
                    // Other types are only logged, and any generator already built for an earlier
                    // column is kept.
                    LogMgr.getInfoLogger().warn("Datatype " + dataType + " for "
                                            + columnName
                                            + " is unknown, no Key Generator in "
                                            + "schema.xml");
                }
            }
        }
        catch (SQLException sqle) {
            // A SQLException from the column lookups is logged here and not rethrown, so the
            // caller gets the generator built before the failure, or null.
            LogMgr.getUnhandledExceptionLogger()
                .error("Error creating key generator for table "
                       + table.getName(), sqle);
        }

        return keyGenerator;
    }


    /**
     * Returns null only when the type fits no group and the column is not nullable; an unknown but
     * nullable column gets a NullGenerator.
     */
    public static DataGenerator suggestGenerator(
        DatabaseColumn column,
        Properties properties
    ) {
        DataGenerator generator = null;
        boolean isNullable = false;

        int dataType = column.getSQLType();
        isNullable = column.isNullable();
        // Always generate some nulls for nullable columns
        int maximumNumerOfNulls = 10;
        // The count passed to setNulls is 10 for nullable columns and 0 otherwise, so NOT NULL
        // columns never receive nulls.
        if (!column.isNullable())
            maximumNumerOfNulls = 0;
        int columnSize = column.getSize();
        int decimalDigits = column.getDecimalDigits();

        // Take a wild stab in the dark as to what kind of generator is needed
        if (isIntegerType(dataType, properties)) {
            generator = new NumberGenerator();
            NumberGenerator gen = (NumberGenerator)generator;
            gen.setNulls(maximumNumerOfNulls);
            // The sub-type checks below compare the raw dataType, not the standard alias. A
            // driver-specific code that only maps to one of these groups keeps the generator's
            // default returned type.
            if (dataType == Types.BIGINT) {
                gen.setReturnedType("long");
            }
            else if (dataType == Types.INTEGER) {
                gen.setReturnedType("integer");
            }
            else if ((dataType == Types.SMALLINT) || (dataType == Types.TINYINT)) {
                gen.setReturnedType("short");
            }
            else if ((dataType == Types.DECIMAL) || (dataType == Types.NUMERIC)) {
                // A DECIMAL or NUMERIC column with a scale becomes a float of that scale. For
                // example, NUMERIC(10,2) gives decimalDigits 2 and so a float with scale 2, while
                // NUMERIC(10,0) becomes an integer.
                if (decimalDigits > 0) {
                    gen.setReturnedType("float");
                    gen.setScale(decimalDigits);
                }
                else {
                    gen.setReturnedType("integer");
                }
            }
        }
        else if (isBooleanType(dataType, properties)) {
            generator = new BooleanGenerator();
            ((BooleanGenerator)generator).setNulls(maximumNumerOfNulls);
        }
        else if (isTextType(dataType, properties)) {
            // The name tests run in order and the first match wins. The specific patterns come
            // before isWordColumn because its ".*name" would also match "first_name".
            if (isAddressColumn(column)) {
                generator = new AddressGenerator();
            }
            else if (isStreetColumn(column)) {
                generator = new AddressGenerator();
            }
            else if (isCityColumn(column)) {
                generator = new CityGenerator();
            }
            else if (isCountryColumn(column)) {
                generator = new CountryGenerator();
            }
            else if (isEmailColumn(column)) {
                generator = new EmailGenerator();
            }
            else if (isNameColumn(column)) {
                generator = new NameGenerator();
            }
            else if (isAbbreviatedStateColumn(column)) {
                // The abbreviated test runs before the plain state test because every abbreviated
                // match is also a state match. For example, a "state" column of size 2 gets
                // abbreviations and one of size 30 gets full names.
                generator = new StateGenerator(true);
            }
            else if (isStateColumn(column)) {
                generator = new StateGenerator(false);
            }
            else if (isWordColumn(column)) {
                generator = new WordGenerator();
            }
            else {
                // After a generator is chosen, its length is capped at the smaller of the column
                // size and MAX_STR_SIZE. VARCHAR(20) gives 20, and a column reporting 65535 gives
                // 4096. WordGenerator subclasses take the cap through setMaxLen and
                // StringGenerator through setMaxLength.
                generator = new StringGenerator();
            }
            // Ensure that we don't generate strings longer than MAX_STR_SIZE
            if (generator instanceof MaxLenStringGenerator) {
                ((MaxLenStringGenerator)generator)
                    .setMaxLen(Math.min(columnSize, MAX_STR_SIZE));
            }
            else if (generator instanceof StringGenerator) {
                ((StringGenerator)generator).setMaxLength(
                    Math.min(columnSize, MAX_STR_SIZE));
            }
            // Always generate some nulls for nullable columns
            ((BasicDataGenerator)generator).setNulls(maximumNumerOfNulls);
        }
        else if (isTimeType(dataType, properties)) {
            generator = new DateTimeGenerator();
            ((DateTimeGenerator)generator).setNulls(maximumNumerOfNulls);
            // These are separate ifs, not else-ifs, but at most one can match because the
            // constants are distinct.
            if (dataType == Types.DATE) {
                ((DateTimeGenerator)generator).setReturnedType("date");
            }
            if (dataType == Types.TIME) {
                ((DateTimeGenerator)generator).setReturnedType("time");
            }
            if (dataType == Types.TIMESTAMP) {
                ((DateTimeGenerator)generator).setReturnedType("timestamp");
            }
        }
        else {
            // This branch leaves generator null, and the check below may replace it with a
            // NullGenerator.
            LogMgr.getInfoLogger().warn(
                "Unknown datatype. No generator created.");
        }

        // A nullable column of unknown type still gets a generator that only yields nulls.
        if ((generator == null) && (isNullable))
            generator = new NullGenerator();
        return generator;
    }

    private static boolean checkColumnName(DatabaseColumn column, String regex) {
        String columnName = column.getName();
        columnName = columnName.toLowerCase();
        // String.matches must match the whole lower-cased name. For example, "FIRST_NAME" matches
        // "first.*name", but "email_address" does not match "email".
        return columnName.matches(regex);
    }

    private static boolean isWordColumn(DatabaseColumn column) {
        // Any name ending in "name" or "label" matches, as do the exact names "password" and
        // "passwrd".
        return checkColumnName(column, ".*name|.*label|password|passwrd");
    }

    private static boolean isStreetColumn(DatabaseColumn column) {
        return checkColumnName(column, "street");
    }

    private static boolean isStateColumn(DatabaseColumn column) {
        return checkColumnName(column, "state");
    }

    private static boolean isAbbreviatedStateColumn(DatabaseColumn column) {
        // The size limit uses the column's reported size, so the test is false for any state
        // column of size 5 or more.
        return (isStateColumn(column) && (column.getSize() < 5));
    }

    private static boolean isNameColumn(DatabaseColumn column) {
        return checkColumnName(column, "first.*name|last.*name|surname");
    }

    private static boolean isEmailColumn(DatabaseColumn column) {
        return checkColumnName(column, "email|e-mail|username|userid");
    }

    private static boolean isCountryColumn(DatabaseColumn column) {
        return checkColumnName(column, "country|countries");
    }

    private static boolean isCityColumn(DatabaseColumn column) {
        return checkColumnName(column, "city|cities");
    }

    private static boolean isAddressColumn(DatabaseColumn column) {
        return checkColumnName(column, "address|address1|street|street1");
    }

    private static boolean isIntegerType(int type, Properties properties) {
        // Each type test first converts the driver type code to its standard alias, so
        // vendor-specific codes can fall into a standard group.
        int standardType = ExtendedTypes.getInstance().getStandardAlias(
            properties.getProperty("dbmonster.jdbc.driver"), type);

        return ((standardType == Types.BIGINT)  ||
                (standardType == Types.INTEGER) ||
                (standardType == Types.SMALLINT)||
                (standardType == Types.TINYINT) ||
                (standardType == Types.NUMERIC ) ||
                (standardType == Types.DECIMAL));
    }

    private static boolean isTextType(int type, Properties properties) {
        int standardType = ExtendedTypes.getInstance().getStandardAlias(
            properties.getProperty("dbmonster.jdbc.driver"), type);
        // NCHAR, NVARCHAR and CLOB do not fall into this text group, so such columns reach the
        // unknown-type branch unless their alias maps to one of these three types.
        return ((standardType == Types.CHAR) ||
                (standardType == Types.LONGVARCHAR) ||
                (standardType == Types.VARCHAR));
    }

    private static boolean isTimeType(int type, Properties properties) {
       int standardType = ExtendedTypes.getInstance().getStandardAlias(
           properties.getProperty("dbmonster.jdbc.driver"), type);
       return ((standardType == Types.DATE) ||
               (standardType == Types.TIME) ||
               (standardType == Types.TIMESTAMP));
    }

    private static boolean isBooleanType(int type, Properties properties) {
        int standardType =
            ExtendedTypes.getInstance().getStandardAlias(
                properties.getProperty("dbmonster.jdbc.driver"), type);
        // Both BIT and BOOLEAN produce a BooleanGenerator.
        return ((standardType == Types.BIT) ||
                (standardType == Types.BOOLEAN));
    }
}
