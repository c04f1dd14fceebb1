/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.schema;

/**
 * A schema that cannot be built as asked.
 */
public class SchemaException extends Exception {

    public SchemaException(String message) {
        super(message);
    }
}
