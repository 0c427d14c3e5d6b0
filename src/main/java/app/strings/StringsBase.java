package app.strings;

/** Base of the static string helpers (no members). */
public abstract class StringsBase {
}
