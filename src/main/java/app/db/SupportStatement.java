/*
 * A compiled statement that binds values, then runs an update or delete, or a query returning one
 * long.
 */
package app.db;

public interface SupportStatement extends StatementBinder {
    int executeUpdateDelete();

    long simpleQueryForLong();
}
