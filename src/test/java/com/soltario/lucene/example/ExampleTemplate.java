/*
 * Fills in the one hook LuceneTemplate leaves to its caller, building a document for each file,
 * and runs a full pass from the command line. main sets up the template with an index folder, a
 * bridge, one analyzer for the given index name and a page size. It then loads the folders, parses
 * the query against CONTENT with that same analyzer, prints the first page of hits, and destroys
 * the template in finally.
 */
package com.soltario.lucene.example;

import com.soltario.lucene.LuceneTemplate;
import com.soltario.lucene.SoltarioLuceneException;
import com.soltario.lucene.bridge.TikaBridge;
import com.soltario.paging.PagingResults;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.queryParser.QueryParser;

/**
 * The caller's part: turns each file into a document through the bridge, and a main that syncs
 * folders into one index and prints the first page of hits for a query.
 */
public class ExampleTemplate extends LuceneTemplate {

    /**
     * Used both as the template's page size and as the page size passed to search in main.
     */
    private static final int PAGE_SIZE = 10;

    @Override
    protected Document fileToLuceneDocument(File file, String indexName) {
        try {
            // The whole file is read into memory before the bridge extracts its text.
            byte[] bytes = FileUtils.readFileToByteArray(file);
            Document document = new Document();
            // PATH holds pathToSearchForm of the absolute path, so removeDocument can find the
            // document by converting a path the same way.
            document.add(new Field(PATH, pathToSearchForm(file.getAbsolutePath()), Field.Store.YES, Field.Index.ANALYZED));
            // The millisecond timestamp is stored as one unanalyzed token, so its exact string
            // survives.
            document.add(new Field(LAST_MODIFIED, String.valueOf(file.lastModified()), Field.Store.YES, Field.Index.NOT_ANALYZED));
            document.add(new Field(TITLE, file.getName(), Field.Store.YES, Field.Index.ANALYZED));
            // The content is indexed but not stored: it can be searched, but hits cannot return
            // its text.
            document.add(new Field(CONTENT, bridge.bytesToString(bytes), Field.Store.NO, Field.Index.ANALYZED));
            return document;
        } catch (IOException e) {
            // The constructor is thrown from a method that declares no checked exceptions, so
            // SoltarioLuceneException is unchecked and the read failure travels up to the caller.
            throw new SoltarioLuceneException("Failed to read " + file, e);
        }
    }

    /**
     * Arguments: index folder, index name, query, then one or more folders to index.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: ExampleTemplate <index folder> <index name> <query> <folder>...");
            System.exit(1);
        }
        String indexName = args[1];
        ExampleTemplate template = new ExampleTemplate();
        template.setGlobalIndexPath(args[0]);
        template.setBridge(new TikaBridge());
        Map<String, Analyzer> analyzers = new HashMap<String, Analyzer>();
        analyzers.put(indexName, new StandardAnalyzer());
        template.setAnalyzers(analyzers);
        template.setPageSize(PAGE_SIZE);
        try {
            Map<String, List<String>> indexes = new HashMap<String, List<String>>();
            // Every argument from the fourth one on is a folder; for example, "idx books fox /a
            // /b" indexes /a and /b into "books".
            indexes.put(indexName, Arrays.asList(args).subList(3, args.length));
            template.loadAllDirectories(indexes);

            // Parsing with the analyzer the index was built with turns the query words into the
            // same tokens the documents hold.
            QueryParser parser = new QueryParser(CONTENT, template.getAnalyzer(indexName));
            PagingResults<Document> results = template.search(parser.parse(args[2]), indexName, 0, PAGE_SIZE);
            System.out.println("total " + results.getTotalCount());
            for (Document document : results.getResults()) {
                String path = document.get(PATH);
                // The MIME type printed here comes from the stored path's file name, not from the
                // file's contents.
                System.out.println(path + " " + template.bridge.nameToMimeType(path));
            }
        } finally {
            // The finally block destroys the template even when loading or query parsing throws.
            template.destroy();
        }
    }

}
