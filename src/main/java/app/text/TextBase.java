/*
 * Empty abstract layer over StringsBase that NumberParsingKt extends with its parsing methods.
 */
package app.text;

import app.strings.StringsBase;

public abstract class TextBase extends StringsBase {
}
