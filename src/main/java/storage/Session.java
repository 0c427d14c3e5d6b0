package storage;

/** The callback of a database open helper, told when the database is created or upgraded (type only). */
public abstract class Session {
}
