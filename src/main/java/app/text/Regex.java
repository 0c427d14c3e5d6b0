/*
 * Wraps a compiled java.util.regex.Pattern: the constructor compiles the text, so bad syntax
 * throws PatternSyntaxException there, and toString gives back the pattern's source text.
 */
package app.text;

import java.io.Serializable;
import java.util.regex.Pattern;

import logging.Logger2;

public final class Regex
        implements Serializable {
    public final Pattern nativePattern;

    public Regex(String patternText) {
        Pattern pattern = Pattern.compile(patternText);
        Logger2.checkValue(pattern, "compile(pattern)");
        this.nativePattern = pattern;
    }

    @Override
    public final String toString() {
        String pattern = this.nativePattern.toString();
        Logger2.checkValue(pattern, "nativePattern.toString()");
        return pattern;
    }
}
