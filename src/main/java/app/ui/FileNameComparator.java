/*
 * Orders File objects with directories before files, then by name using String.compareTo, which is
 * case-sensitive, so "B.txt" sorts before "a.txt". Arguments that are not File throw
 * ClassCastException. Paths that are neither file nor directory are compared by name only.
 */
package app.ui;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator<T> implements Comparator {
    public static final FileNameComparator INSTANCE = new FileNameComparator<>();

    @Override
    public int compare(Object first, Object second) {
        File o1 = (File) first;
        File o2 = (File) second;
        // directories sort before files
        if (o1.isDirectory()) {
            if (o2.isFile()) {
                return -1;
            }
        }

        if (o1.isFile()) {
            if (o2.isDirectory()) {
                return 1;
            }
        }

        String name = o1.getName();
        String otherName = o2.getName();
        return name.compareTo(otherName);
    }
}
