/*
 * Accepts a path only when it is a directory; LuceneTemplate uses it to list the index folders
 * under its global index path.
 */
package com.soltario.lucene;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {

    public boolean accept(File pathname) {
        return pathname.isDirectory();
    }

}
