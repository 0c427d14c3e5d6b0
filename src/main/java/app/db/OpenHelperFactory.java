/*
 * Creates an OpenHelper from a DatabaseConfiguration returned by its build.
 */
package app.db;

public interface OpenHelperFactory {
    OpenHelper create(DatabaseConfiguration databaseConfiguration);
}
