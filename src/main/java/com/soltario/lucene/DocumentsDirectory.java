package com.soltario.lucene;

/**
 * 
 * Pairs a directory of files to index with the name of the index they go into.
 * The caller can provide a list of objects that implement this interface,
 * instead of the Map<String,List<String>>
 * 
 */
public interface DocumentsDirectory {
    /**
     * Directory whose files are indexed; several entries may share one index name.
     */
    public String getPath();

    public String getIndexName();
}
