/*
 * Keeps Lucene indexes in step with directories on disk and searches them, one index per name,
 * each stored in its own folder under a global index path. A sync reads every document of an index
 * into a map keyed by its path field. It then walks the directories for that index, re-adding
 * files that are new or newer and dropping every visited path from the map. Whatever is left in
 * the map is deleted, and the index is optimized and its writer closed. Writers and searchers are
 * cached per index name; a searcher is replaced once its reader is no longer current. Subclasses
 * turn files into documents, and the sync reads back each document's path and lastModified fields.
 */
package com.soltario.lucene;

import com.soltario.logging.LogWrapper;
import com.soltario.lucene.bridge.LuceneBridge;
import com.soltario.paging.PagingResults;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.AgeFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TopDocCollector;
import org.apache.lucene.store.LockObtainFailedException;

/**
 * A template that simplifies common Lucene operations.
 */
public abstract class LuceneTemplate {

    /**
     * Prefix of each index folder name: getIndexPath adds it and indexNameFromIndexPath strips it,
     * so index "docs" lives in folder "index_docs".
     */
    private final static String INDEX_PREFIX = "index_";

    /**
     * Root folder of all index folders; getIndexPath concatenates it as is, while
     * getAllIndexesNames falls back to "." when it is null or empty.
     */
    protected String globalIndexPath;

    protected LuceneBridge bridge;

    /**
     * One open writer per index name, created lazily by getWriter, dropped and closed by
     * closeWriter, and closed by destroy if still present.
     */
    protected Map<String, IndexWriter> writers = new HashMap<String, IndexWriter>();

    /**
     * Analyzer per index name, used both to build writers and to parse the delete-by-path query; a
     * name with no entry gets a null analyzer.
     */
    protected Map<String, Analyzer> analyzers = new HashMap<String, Analyzer>();

    /**
     * Cached searchers per index name; getSearcher swaps out a stale one and destroy closes
     * whatever is left.
     */
    protected Map<String, IndexSearcher> searchers = new HashMap<String, IndexSearcher>();

    /**
     * Size of the first, counting pass in search(Query, String); it stays 0 unless setPageSize is
     * called.
     */
    private int pageSize;
    
    /**
     * Stored field names; path is the key for matching files to documents and for deletes, and
     * lastModified is parsed as a long.
     */
    protected static final String LAST_MODIFIED = "lastModified";
    protected static final String PATH = "path";
    protected static final String TITLE = "title";
    protected static final String CONTENT = "content";
    
    /**
     * Loads the content of all the index that were specified to the method into the index files.
     * This method will remove files that were removed from the file system from the index files.
     * @param documentsDirectories list of objects the implement DocumentsDirectory interface
     */
    public void loadAllDirectories(List<? extends DocumentsDirectory> documentsDirectories) {
        LogWrapper.debug("LuceneTemplate.loadAllDirectories(List<? extends DocumentsDirectory> documentsDirectories)");
        // The map is from index name to the list of paths of documents that eventually
        // will go into this index
        Map<String,List<String>> indexes = new HashMap<String,List<String>>();
        // Entries sharing an index name share one list, so (a, idx) and (b, idx) become idx -> [a,
        // b]; a repeated path is added twice.
        for (DocumentsDirectory documentsDirectory : documentsDirectories) {
            String indexName = documentsDirectory.getIndexName();
            String path = documentsDirectory.getPath();
            LogWrapper.debug("LuceneTemplate.loadAllDirectories() indexName = " + indexName + " path = " + path);
            List<String> list = indexes.get(indexName);
            
            if (list == null) {
                LogWrapper.debug("LuceneTemplate.loadAllDirectories() entry for " + indexName + " was not found. Creating one");
                list = new ArrayList<String>();
                indexes.put(indexName, list);
            }
            
            list.add(path);
        }

        // An empty input list gives an empty map, which the overload below treats as a request to
        // clean every index found on disk.
        loadAllDirectories(indexes);
    }
    
    /**
     * Loads the content of all the index that were specified to the method into the index files.
     * This method will remove files that were removed from the file system from the index files.
     * @param indexes map - key is the index name, the value is the list of paths that should go into this index
     */
    public void loadAllDirectories(Map<String,List<String>> indexes) {
        LogWrapper.debug("LuceneTemplate.loadAllDirectories(Map<String, List<String>> indexes)");
        Set<String> indexesNames = indexes.keySet();
        
        // With no index names, each index folder found under the global path is emptied, because
        // no directory is loaded to keep any of its documents.
        if (indexesNames.size() == 0) {
            LogWrapper.debug("LuceneTemplate.loadAllDirectories() no index names were specified. Will try to clean indexes");
            Set<String> allIndexesNames = getAllIndexesNames();
            
            for(String indexName: allIndexesNames) {
                cleanIndexIfNeeded(indexName);
            }
            
        } else {

            for (String indexName : indexesNames) {
                LogWrapper.debug("LuceneTemplate.loadAllDirectories() indexName = " + indexName);
                try {
                    // On a read failure this map is empty, so on a first load every file counts as
                    // new and nothing is deleted afterwards.
                    Map<String,Document> allIndexDocuments = getAllIndexDocuments(indexName);
                    List<String> indexPaths = indexes.get(indexName);

                    // The same map is passed through every directory of the index, so a file kept
                    // by any one of them is no longer a deletion candidate.
                    for (String path : indexPaths) {
                        LogWrapper.debug("LuceneTemplate.loadAllDirectories() path = " + path);
                        loadDirectory(path, indexName, allIndexDocuments);
                    }

                    // The documents that remained in the map should be removed, since they were
                    // removed from the file system
                    Set<String> remainingDocPaths = allIndexDocuments.keySet();

                    LogWrapper.debug("Remove from index the documents that were removed from file system");
                    // Each leftover path had no matching file in the walked directories, so its
                    // document is deleted by exact path.
                    for (String docPath : remainingDocPaths) {
                        removeDocument(indexName,docPath);
                    }
                } finally {
                    // Runs even if loading threw, so each index's writer is optimized and closed
                    // before the next index is handled.
                    optimize(indexName);
                    closeWriter(indexName);
                }
            }
        }
    }

    /**
     * Loads the content of the specified directory to the specified index.
     * This method assumes that no document should be removed from the index
     * associated with this path.
     * @param path full path of the directory to load
     * @param indexName the index name to use
     * @param allIndexDocuments the map of all the existing documents 
     */
    public void loadDirectory(String path, String indexName,
            Map<String, Document> allIndexDocuments) {
        LogWrapper.debug("LuceneTemplate.loadDirectory() without timing filter");
        // TrueFileFilter accepts every file, so every file under the path is compared with the
        // map.
        IOFileFilter filter = TrueFileFilter.INSTANCE;
        loadDirectory(path,indexName,filter,allIndexDocuments);
    }
    
    public void loadDirectory(String path, String indexName,long from,
            Map<String, Document> allIndexDocuments) {
        LogWrapper.debug("LuceneTemplate.loadDirectory() with timing filter, from = " + from);
        // With acceptOlder false only files modified strictly after from are visited; skipped
        // files stay in the map, so a caller that then deletes the map's leftovers would remove
        // them from the index.
        AgeFileFilter filter = new AgeFileFilter(from,false); 
        loadDirectory(path,indexName,filter,allIndexDocuments);
    }

    /**
     * Fetches all the documents from the specified index
     * 
     * @param indexName
     *            name of the index to load index
     * @return map from the path field to the document
     */
    protected Map<String, Document> getAllIndexDocuments(String indexName) {
        LogWrapper.debug("LuceneTemplate.getAllIndexDocuments() indexName = " + indexName);
        Map<String, Document> results = new HashMap<String, Document>();

        try {
            // search() returns every hit, so a match-all query yields all documents of the index.
            MatchAllDocsQuery query = new MatchAllDocsQuery();
            List<Document> documents = search(query, indexName);

            for (Document document : documents) {
                String docPath = document.get(PATH);
                // Keyed by the stored path; if two documents share a path, the later one replaces
                // the earlier in the map.
                results.put(docPath, document);
            }

        } catch (Exception e) {
            // Any failure, such as createSearcher failing on an index folder that does not exist
            // yet, gives an empty map instead of an exception.
            LogWrapper.warn("Failed to search in getAllIndexDocuments() indexName " + indexName + ", reason "
                    + e.getMessage());
            LogWrapper.warn("If this is the first loading of the directory, it is OK");
        }

        return results;
    }
    
    public void cleanIndexIfNeeded(String indexName) {
        LogWrapper.debug("LuceneTemplate.cleanIndexIfNeeded() indexName = " + indexName);
        try {
            // Deletes every document the index holds, with no check against the file system, then
            // optimizes and closes the writer; an unreadable index gives nothing to delete.
            Map<String,Document> allIndexDocuments = getAllIndexDocuments(indexName);
            Set<String> remainingDocPaths = allIndexDocuments.keySet();

            for (String docPath : remainingDocPaths) {
                removeDocument(indexName,docPath);
            }
        } finally {
            optimize(indexName);
            closeWriter(indexName);
        }
    }

    protected long getDocumentLastModified(Document document) {
	String lastModifiedString = document.get(LAST_MODIFIED);
	// The result is compared with File.lastModified(), so it is read as decimal milliseconds; a
	// missing field or other text makes parseLong throw.
	long lastModified = Long.parseLong(lastModifiedString);
	return lastModified;
    }
    
    /**
     * Converts the file system path to a searchable form: under windows - the path separator
     * is /
     * 
     * @param path
     * @return the path with / as separator
     */
    protected String pathToSearchForm(String path) {
        // For example "C:\docs\a.txt" becomes "C:/docs/a.txt"; a path with only forward slashes
        // comes back unchanged.
        return FilenameUtils.separatorsToUnix(path);
    }

    /**
     * 
     * @param path
     *            the full path of the directory
     * @param indexName
     *            the name of the index to put the files in
     * @param fileFilter
     *            IOFileFilter
     * @param allIndexDocuments
     *            map of all the existing documents
     */
    protected void loadDirectory(String path, String indexName,
            IOFileFilter fileFilter, Map<String, Document> allIndexDocuments) {

        LogWrapper.debug("LuceneTemplate.loadDirectory() indexName = " + indexName + " path = " + path);
        File directory = new File(path);

        // A missing path or a plain file also lands here and leaves the map untouched, so in a
        // full sync that directory's documents become leftovers and are deleted.
        if (!directory.isDirectory()) {
            LogWrapper.warn("the path " + path + " is not directory. Will not load directory into the index.");
            return;
        }

        // The file filter applies to files and TrueFileFilter to subdirectories, so the walk
        // recurses into every subdirectory and yields only files.
        Iterator<File> iterator = FileUtils.iterateFiles(directory, fileFilter, TrueFileFilter.INSTANCE);
        LogWrapper.debug("Got iterator on the directory");
        LogWrapper.debug("Iteration on the directory files");

        while (iterator.hasNext()) {
            File nextFile = iterator.next();
            String absolutePath = nextFile.getAbsolutePath();
            LogWrapper.debug("Next file path " + absolutePath);
            // Indexed paths use / as the path separator
            String pathToSearchBy = pathToSearchForm(absolutePath);
            LogWrapper.debug("Next file path in search by form " + pathToSearchBy);
            // The map key is the stored path, so the absolute path is normalized to forward
            // slashes before the lookup.
            Document nextDocument = allIndexDocuments.get(pathToSearchBy);
            
            // An unchanged file is dropped from the map so the leftover cleanup keeps its
            // document, and it is not rewritten.
            if (!shouldIndex(nextFile, nextDocument)) {
                LogWrapper.debug("No need to index this file. Will remve it from the index map in memory, so it will not be removed from the actual index");
                allIndexDocuments.remove(pathToSearchBy);
                continue;
            }

            try {
                LogWrapper.debug("Convert File to Lucene document");
                Document newDocument = fileToLuceneDocument(nextFile, indexName);
                String documentPath = newDocument.get(PATH);
                LogWrapper.debug("Lucene document path " + documentPath);
                // This removes the entry by the path the subclass stored; it hits the same entry
                // as the lookup above only when that path uses the same slash-separated absolute
                // form.
                Document existingDocument = allIndexDocuments.remove(documentPath);

                // An updated file is replaced by deleting the old document by path and then adding
                // the new one.
                if (existingDocument != null) {
                    LogWrapper.debug("Document exists in the index");
                    LogWrapper.debug("The document was updated, remove it from the index first");
                    removeDocument(indexName, documentPath);
                    LogWrapper.debug("Add the docment to the index");
                    addDocument(indexName, newDocument);
                } else {
                    LogWrapper.debug("Document does not exist. Add the docment to the index");
                    addDocument(indexName, newDocument);
                }
            } catch (Exception e) {
                LogWrapper.error("Failed to add " + nextFile.getAbsolutePath(), e);
            }
        }
    }
    
    /**
     * A file with no indexed document gets indexed; otherwise only a strictly newer timestamp
     * counts, so stored 1000 versus file 1000 skips and 1001 reindexes.
     */
    protected boolean shouldIndex(File nextFile, Document nextDocument) {
        if ((nextFile != null) && (nextDocument != null)) {
            long lastModified = nextFile.lastModified();
            LogWrapper.debug("shouldIndex(): file modified " + lastModified);
            long lastModifiedExisting = getDocumentLastModified(nextDocument);
            LogWrapper.debug("shouldIndex(): document modified " + lastModifiedExisting);
            
            if (lastModified > lastModifiedExisting) {
                LogWrapper.debug("shouldIndex(): the file is more recent - should index");
                return true;
            } else {
                LogWrapper.debug("shouldIndex(): the file was not modified = no need to index");
                return false;
            }
        } else {
            LogWrapper.debug("shouldIndex(): One of the file or document does not exists - should index. "
                    + "file " + nextFile
                    + " document " + nextDocument);
            return true;
        }
    }

    /**
     * Builds the document for one file of the named index; the sync code reads back its path field
     * as map key and delete term and its lastModified field as a long.
     */
    abstract protected Document fileToLuceneDocument(File file, String indexName);

    /**
     * Runs the query twice: once to count the matches, then again with a collector sized to that
     * count, returning every matching document in score order.
     */
    protected List<Document> search(Query query, String indexName) {
        LogWrapper.debug("LuceneTemplate.search()");
        Searcher searcher = getSearcher(indexName);

        int pageSize = getPageSize();
        // Only getTotalHits is read from this first pass; its top documents are thrown away.
        TopDocCollector collector = new TopDocCollector(pageSize);

        try {
            searcher.search(query, collector);
        } catch (IOException e) {
            // The IOException is turned into an unchecked SoltarioLuceneException.
            throw new SoltarioLuceneException("Failed to search");
        }

        int numTotalHits = collector.getTotalHits();
        LogWrapper.debug("There are " + numTotalHits + " matching.");
        
        if (numTotalHits == 0) {
            return new ArrayList<Document>();
        }
        
        // Sized to the exact total, so for example 250 matches with a page size of 10 returns all
        // 250 documents.
        collector = new TopDocCollector(numTotalHits);

        try {
            searcher.search(query, collector);
        } catch (IOException e) {
            throw new SoltarioLuceneException("Failed to search");
        }

        return fetchDocumentsFromHits(0, numTotalHits, searcher,
                collector);
    }

    /**
     * Loads the stored documents for hits start to limit - 1; limit must not exceed the number of
     * top documents the collector kept.
     */
    private List<Document> fetchDocumentsFromHits(int start, int limit,
            Searcher searcher, TopDocCollector collector) {
        List<Document> documents = new LinkedList<Document>();
        // scoreDocs holds at most the collector's size, ordered by descending score.
        ScoreDoc[] hits = collector.topDocs().scoreDocs;

        for (int i = start; i < limit; i++) {
            try {
                Document doc = searcher.doc(hits[i].doc);
                documents.add(doc);

            } catch (IOException e) {
                throw new SoltarioLuceneException("Failed to fetch the doc");
            }
        }

        return documents;
    }
    
    /**
     * Collects the top firstResult + maxResults hits and returns the slice starting at
     * firstResult, with the total match count kept for paging.
     */
    protected PagingResults<Document> search(Query query,String indexName,int firstResult, int maxResults) {
        LogWrapper.debug("LuceneTemplate.search() firstResult = " + firstResult + " maxResults = " + maxResults);
	PagingResults<Document> results = new PagingResults<Document>();
	Searcher searcher = getSearcher(indexName);
	int amount = firstResult + maxResults;
	TopDocCollector collector = new TopDocCollector(amount);

	try {
	    searcher.search(query, collector);
	} catch (IOException e) {
	    throw new SoltarioLuceneException("Failed to fetch the doc");
	}

	int numTotalHits = collector.getTotalHits();
	// The total is the full match count, not the size of the returned page.
	results.setTotalCount(numTotalHits);
	LogWrapper.debug("There are " + numTotalHits + " matching.");
	
        if (numTotalHits == 0) {
            results.setResults(new ArrayList<Document>());
            return results;
        }
        
        // A start past the last match returns an empty page; a start equal to the count reaches a
        // limit of 0 below, which also gives an empty list.
        if (numTotalHits < firstResult) {
            results.setResults(new ArrayList<Document>());
            return results;
        }
        
        numTotalHits -= firstResult;
        LogWrapper.debug("But will use " + numTotalHits + " matching.");
        // Example: firstResult 20, maxResults 10 and 25 matches gives 25 - 20 = 5 and a limit of
        // min(5, 10) = 5, so hits 20 to 24 are fetched.
        int limit =  Math.min(numTotalHits, maxResults);
        LogWrapper.debug("Will use " + limit + " as a limit.");
	List<Document> documentsFromHits = fetchDocumentsFromHits(firstResult, firstResult +limit, searcher, collector);
	results.setResults(documentsFromHits);	
	
	return results;
    }

    /**
     * Closes the used resources
     */
    public void destroy() {
        LogWrapper.debug("LuceneTemplate.destroy()");
        // Each close failure is only logged, so the remaining searchers, analyzers and writers are
        // still closed.
        Collection<IndexSearcher> searchersToDestroy = searchers.values();

        for (IndexSearcher searcher : searchersToDestroy) {
            try {
                searcher.close();
            } catch (IOException e) {
                LogWrapper.warn("failed to close IndexSearcher");
            }
        }

        Collection<Analyzer> analyzersToDestroy = analyzers.values();

        for (Analyzer analyzer : analyzersToDestroy) {
            analyzer.close();
        }

        Collection<IndexWriter> writersToDestroy = writers.values();

        for (IndexWriter writer : writersToDestroy) {
            try {
                // Wait for merges to finish before closing
                writer.close(true);
            } catch (Exception e) {
                LogWrapper.warn("failed to close IndexWriter"); 
            }
        }
    }

    /**
     * Calls optimize() on the IndexWriter of the specified index
     * 
     * @param name
     */
    public void optimize(String name) {
        try {
            // getWriter opens a writer if none is cached, so optimizing may create one; any
            // failure is rethrown unchecked with its cause.
            IndexWriter writer = getWriter(name);
            writer.optimize();
        } catch (Exception e) {
            throw new SoltarioLuceneException(e);
        }
    }

    /**
     * Adds a document to the index.
     * 
     * @param name of the index where the document should be added
     * @param doc
     *            a Lucene document
     */
    public void addDocument(String name, Document doc) {
        // The path is read only for the log message.
        String documentPath = doc.get(PATH);
        LogWrapper.debug("LuceneTemplate.addDocument() " + documentPath);
        try {
            IndexWriter writer = getWriter(name);
            writer.addDocument(doc);
        } catch (Exception e) {
            throw new SoltarioLuceneException(e);
        }
    }

    /**
     * Removes the document from the index with the an exact match on the value
     * on the path field
     * 
     * @param name
     *            name of the index
     * @param docPath
     *            value of the path field of the document
     */
    public void removeDocument(String name, String docPath) {
        try {
            LogWrapper.debug("removeDocument() name = " + name + " docPath + " + docPath);
            IndexWriter writer = getWriter(name);
            Analyzer analyzer = getAnalyzer(name);
            // The query is built by this index's analyzer, so which documents it deletes depends
            // on how that analyzer splits the path compared with how the path field was indexed.
            QueryParser parser = new QueryParser(PATH, analyzer);
            String escapedPath = QueryParser.escape(docPath);
            // Escaping stops query syntax in the path from being parsed, for example "a:b" becomes
            // "a\:b", and the quotes make the whole path one phrase.
            escapedPath = "\"" + escapedPath + "\"";
            Query query = parser.parse(escapedPath);
            writer.deleteDocuments(query);
        } catch (Exception e) {
            throw new SoltarioLuceneException(e);
        }
    }
    
    public void closeWriter(String name) {
        // The writer leaves the cache before closing, so the next getWriter opens a fresh one even
        // if this close fails; an unknown name does nothing.
        IndexWriter writer = writers.remove(name);
        
        try {
            if (writer != null)
                writer.close();
        } catch (Exception e) {
            LogWrapper.warn("Failed to close the IndexWriter for " + name + " " + e.getMessage());
        }
    }

    public Analyzer getAnalyzer(String name) {
        // Returns null for an index name that setAnalyzers did not supply.
        return analyzers.get(name);
    }

    /**
     * Creates the searcher for the specified index with the specified name and
     * puts it in the cache
     * 
     * @param name
     * @return the new searcher
     */
    private IndexSearcher createSearcher(String name) {
        // Opens a searcher on the index folder and caches it; a missing or unreadable index raises
        // SoltarioLuceneException with the cause attached.
        String indexPath = getIndexPath(name);

        try {
            IndexSearcher searcher = new IndexSearcher(indexPath);
            searchers.put(name, searcher);
            return searcher;
        } catch (Exception e) {
            throw new SoltarioLuceneException("failed to create searcher for "
                    + name, e);
        }
    }

    /**
     * Get the searcher for the specified index
     * 
     * @param name
     * @return the cached searcher, or a new one if the index has changed
     */
    public IndexSearcher getSearcher(String name) {
        IndexSearcher searcher = searchers.get(name);

        if (searcher != null) {
            // isCurrent turns false once the index has changed since this reader was opened, for
            // example after a writer committed changes.
            IndexReader indexReader = searcher.getIndexReader();

            try {
                boolean current = indexReader.isCurrent();

                if (current) {
                    return searcher;
                } else {
                    // Need to start from scratch
                    searchers.remove(name);
                    searcher.close();
                    searcher = null;
                    return createSearcher(name);
                }

            } catch (Exception e) {
                // Any failure in isCurrent, close or reopening is logged and rethrown unchecked.
                LogWrapper.error("Failed to fetch searcher", e);
                throw new SoltarioLuceneException();
            }

        } else {
            return createSearcher(name);
        }
    }

    public IndexWriter getWriter(String name)
            throws CorruptIndexException, LockObtainFailedException,
            IOException {
        // One cached writer per index name, since Lucene's write lock makes a second writer on the
        // same folder fail with LockObtainFailedException.
        IndexWriter writer = writers.get(name);

        if (writer == null) {
            writer = createWriter(name);
            writers.put(name, writer);
        }

        return writer;
    }

    private IndexWriter createWriter(String name)
            throws CorruptIndexException,
            LockObtainFailedException, IOException {
        String indexPath = getIndexPath(name);
        Analyzer analyzer = getAnalyzer(name);
        // This constructor creates the index if its folder holds none and otherwise appends to it;
        // UNLIMITED keeps long fields from being truncated.
        IndexWriter writer = new IndexWriter(indexPath, analyzer,
                IndexWriter.MaxFieldLength.UNLIMITED);
        return writer;
    }
    
    private Set<String> getAllIndexesNames() {
        LogWrapper.debug("LuceneTemplate.getAllIndexesNames() globalIndexPath = " + globalIndexPath);
        Set<String> results = new HashSet<String>();
        
        String path = getGlobalIndexPath();
        
        // Falls back to the current working directory when no global path is set.
        if ((path == null) || (path.length() == 0))
            path = ".";
        
        LogWrapper.debug("LuceneTemplate.getAllIndexesNames() path = " + path);
        File indexesDirectory = new File(path);
        FileFilter dirFilter = new DirectoryFilter();
        // listFiles returns null when the path is not a readable directory, which leaves the
        // result empty.
        File[] indexDirectories = indexesDirectory.listFiles(dirFilter);
        
        if (indexDirectories != null ) {
            for (File file : indexDirectories) {
                String name = file.getName();
                // Every subdirectory counts as an index: as many leading characters as
                // INDEX_PREFIX has are dropped, so "index_docs" becomes "docs".
                name = indexNameFromIndexPath(name);
                LogWrapper.debug("LuceneTemplate.getAllIndexesNames() index directory name " + name);
                results.add(name);
            }
        }
        
        return results;
    }

    public String getIndexPath(String name) {
        // Example: global path "/var/idx" and name "docs" give "/var/idx/index_docs" on a system
        // using "/" as separator.
        return getGlobalIndexPath() + File.separator + INDEX_PREFIX + name;
    }
    
    private String indexNameFromIndexPath(String path) {
        int len = INDEX_PREFIX.length();
        return path.substring(len);
    }

    public void setGlobalIndexPath(String globalIndexPath) {
        this.globalIndexPath = globalIndexPath;
    }

    public String getGlobalIndexPath() {
        return globalIndexPath;
    }

    public void setBridge(LuceneBridge bridge) {
        this.bridge = bridge;
    }

    public void setAnalyzers(Map<String, Analyzer> analyzers) {
        // Replaces the whole map, so index names missing from it get no analyzer.
        this.analyzers = analyzers;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        // Affects only the counting pass of search(Query, String); the paging search sizes its
        // collector from its own arguments.
        this.pageSize = pageSize;
    }
    
}
