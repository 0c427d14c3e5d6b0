package util;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters session files: kind 2 takes ordinary event files ("event..." without the "_" priority
 * suffix), kind 3 takes every event file.
 */
public final class SessionFileFilter implements FileFilter {
    public final int kind;

    public SessionFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        if (!name.startsWith("event")) {
            return false;
        }
        return kind != 2 || !name.endsWith("_");
    }
}
