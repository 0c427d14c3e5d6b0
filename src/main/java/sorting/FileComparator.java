package sorting;

import java.io.File;
import java.util.Comparator;

/**
 * Orders crash files: kind 3 newest session first (names descending); kind 4 oldest event first
 * (names ascending, the "_" priority suffix ignored).
 */
public final class FileComparator implements Comparator<Object> {
    public final int kind;

    public FileComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        String a = ((File) first).getName();
        String b = ((File) second).getName();
        if (kind == 3) {
            return b.compareTo(a);
        }
        return withoutSuffix(a).compareTo(withoutSuffix(b));
    }

    private static String withoutSuffix(String name) {
        return name.endsWith("_") ? name.substring(0, name.length() - 1) : name;
    }
}
