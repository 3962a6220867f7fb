/*
 * Tests LuceneTemplate through ExampleTemplate, using real index and document folders made in a
 * JUnit temporary folder. setUp gives each test a new template with analyzers for the index names
 * "one" and "two", and tearDown destroys whichever template is current. Helpers write text files,
 * sync one folder into an index through the map form of loadAllDirectories, and count hits for a
 * word in CONTENT or for all documents. The tests cover syncing changed, new and deleted files,
 * partial loads by modification time, cleaning, paging, direct add and remove, and reopening an
 * index after destroy.
 */
package com.soltario.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltario.lucene.bridge.TikaBridge;
import com.soltario.lucene.example.ExampleTemplate;
import com.soltario.paging.PagingResults;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LuceneTemplateTest {

    /**
     * The rule makes a new temporary folder for each test and deletes it afterwards, so no index
     * carries over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File indexes;

    private LuceneTemplate template;

    @Before
    public void setUp() throws IOException {
        indexes = tmp.newFolder("indexes");
        // The template is built only after the index folder exists, because newTemplate reads its
        // path.
        template = newTemplate();
    }

    @After
    public void tearDown() {
        // Runs for the template held at the end of the test, which is the second one in
        // destroyReleasesTheIndexForANewTemplate.
        template.destroy();
    }

    /**
     * Registers analyzers only for "one" and "two", the index names every test uses.
     */
    private LuceneTemplate newTemplate() {
        LuceneTemplate newTemplate = new ExampleTemplate();
        newTemplate.setGlobalIndexPath(indexes.getPath());
        newTemplate.setBridge(new TikaBridge());
        Map<String, Analyzer> analyzers = new HashMap<String, Analyzer>();
        analyzers.put("one", new StandardAnalyzer());
        analyzers.put("two", new StandardAnalyzer());
        newTemplate.setAnalyzers(analyzers);
        newTemplate.setPageSize(1);
        return newTemplate;
    }

    private File write(File directory, String name, String text) throws IOException {
        File file = new File(directory, name);
        FileUtils.writeStringToFile(file, text);
        return file;
    }

    private void load(String indexName, File directory) {
        Map<String, List<String>> indexesToLoad = new HashMap<String, List<String>>();
        // Map form of loadAllDirectories: each index name maps to a list of folder paths, and here
        // that list holds a single folder.
        indexesToLoad.put(indexName, Arrays.asList(directory.getPath()));
        template.loadAllDirectories(indexesToLoad);
    }

    private int count(String indexName, String word) {
        // TermQuery is not analyzed, so the word must equal an indexed token exactly; the tests
        // pass lowercase single words, which StandardAnalyzer leaves as they are.
        return template.search(new TermQuery(new Term(LuceneTemplate.CONTENT, word)), indexName).size();
    }

    private int all(String indexName) {
        return template.search(new MatchAllDocsQuery(), indexName).size();
    }

    /**
     * Pairs a folder with an index name for the list form of loadAllDirectories; two entries with
     * the same name feed one index.
     */
    private DocumentsDirectory directory(final String indexName, final File path) {
        return new DocumentsDirectory() {
            public String getPath() {
                return path.getPath();
            }

            public String getIndexName() {
                return indexName;
            }
        };
    }

    @Test
    public void syncIndexesNewAndChangedFilesAndDropsDeletedOnes() throws IOException {
        File docs = tmp.newFolder("docs");
        File changed = write(docs, "a.txt", "alpha");
        File deleted = write(docs, "b.txt", "bravo");
        write(docs, "c.txt", "delta");
        load("one", docs);
        assertEquals(1, count("one", "alpha"));

        write(docs, "a.txt", "charlie");
        // Rewriting a.txt in the same second may leave its timestamp unchanged on file systems
        // with coarse time resolution. The time is moved 10 seconds ahead so the second load sees
        // the file as changed.
        changed.setLastModified(changed.lastModified() + 10000);
        assertTrue(deleted.delete());
        load("one", docs);

        assertEquals(0, count("one", "alpha"));
        assertEquals(1, count("one", "charlie"));
        assertEquals(0, count("one", "bravo"));
        assertEquals(1, count("one", "delta"));
        // The two remaining documents are a.txt, now holding "charlie", and c.txt; b.txt is gone
        // because its file was deleted.
        assertEquals(2, all("one"));
    }

    @Test
    public void syncsSeveralFoldersIntoOneIndexAndDropsAFolderThatIsGone() throws IOException {
        File first = tmp.newFolder("first");
        File second = tmp.newFolder("second");
        write(first, "a.txt", "alpha");
        write(second, "b.txt", "bravo");
        List<DocumentsDirectory> directories = Arrays.asList(directory("one", first), directory("one", second));
        template.loadAllDirectories(directories);
        assertEquals(2, all("one"));

        FileUtils.deleteDirectory(second);
        // The same two-entry list is loaded again after the second folder is deleted, and the test
        // expects only the document from the first folder to remain.
        template.loadAllDirectories(directories);
        assertEquals(1, count("one", "alpha"));
        assertEquals(1, all("one"));
    }

    @Test
    public void loadDirectoryAddsWithoutRemovingAndFromTakesOnlyRecentFiles() throws IOException {
        File docs = tmp.newFolder("docs");
        File old = write(docs, "old.txt", "alpha");
        write(docs, "new.txt", "bravo");
        // from is one minute ago and old.txt is set two minutes back, so only new.txt, just
        // written, is newer than from.
        long from = System.currentTimeMillis() - 60000;
        old.setLastModified(from - 60000);

        template.loadDirectory(docs.getPath(), "one", from, new HashMap<String, Document>());
        // Unlike load, loadDirectory is called directly here, so the test closes the writer itself
        // before searching.
        template.closeWriter("one");
        assertEquals(1, all("one"));
        assertEquals(1, count("one", "bravo"));

        // Without a from time, both files go into "two".
        template.loadDirectory(docs.getPath(), "two", new HashMap<String, Document>());
        template.closeWriter("two");
        assertTrue(old.delete());
        // The reload gets the index's current documents after old.txt is deleted, yet the count
        // stays at 2, so loadDirectory only adds and never drops documents for missing files.
        template.loadDirectory(docs.getPath(), "two", template.getAllIndexDocuments("two"));
        template.closeWriter("two");
        assertEquals(2, all("two"));
    }

    @Test
    public void cleansOneIndexAndAnEmptyMapCleansEveryIndex() throws IOException {
        File docs = tmp.newFolder("docs");
        write(docs, "a.txt", "alpha");
        load("one", docs);
        load("two", docs);

        // Cleaning "one" must leave "two" untouched.
        template.cleanIndexIfNeeded("one");
        assertEquals(0, all("one"));
        assertEquals(1, all("two"));

        // An empty map names no index, and the test expects every index, "two" included, to be
        // emptied.
        template.loadAllDirectories(new HashMap<String, List<String>>());
        assertEquals(0, all("two"));
    }

    @Test
    public void searchesPageByPageAndInFull() throws IOException {
        File docs = tmp.newFolder("docs");
        write(docs, "a.txt", "fox alpha");
        write(docs, "b.txt", "fox bravo");
        write(docs, "c.txt", "fox charlie");
        load("one", docs);
        Query query = new TermQuery(new Term(LuceneTemplate.CONTENT, "fox"));

        Set<String> paths = new HashSet<String>();
        // With one hit per page, offsets 0, 1 and 2 each return one of the three fox documents,
        // and the total stays 3. Collecting their PATH values into a set of size 3 shows that no
        // page repeats a document.
        for (int first = 0; first < 3; first++) {
            PagingResults<Document> page = template.search(query, "one", first, 1);
            assertEquals(3, page.getTotalCount());
            assertEquals(1, page.getResults().size());
            paths.add(page.getResults().get(0).get(LuceneTemplate.PATH));
        }
        assertEquals(3, paths.size());

        // Offset 4 is past the three matches: the total is still reported and the result list is
        // empty rather than null.
        PagingResults<Document> pastTheEnd = template.search(query, "one", 4, 1);
        assertEquals(3, pastTheEnd.getTotalCount());
        assertEquals(0, pastTheEnd.getResults().size());

        // The two-argument search returns every match no matter what page size is set.
        assertEquals(3, template.search(query, "one").size());
    }

    @Test
    public void addsAndRemovesDocumentsByPath() throws IOException {
        File docs = tmp.newFolder("docs");
        File removed = write(docs, "a.txt", "alpha");
        File kept = write(docs, "b.txt", "bravo");
        template.addDocument("one", template.fileToLuceneDocument(removed, "one"));
        template.addDocument("one", template.fileToLuceneDocument(kept, "one"));
        template.closeWriter("one");
        // The searcher is kept so it can be compared with the one returned after the removal.
        IndexSearcher before = template.getSearcher("one");
        assertEquals(2, all("one"));

        // The document is found by pathToSearchForm of the absolute path, the same form
        // ExampleTemplate stores in PATH.
        template.removeDocument("one", template.pathToSearchForm(removed.getAbsolutePath()));
        template.optimize("one");
        template.closeWriter("one");
        // After remove, optimize and close, the template is expected to hand out a new searcher
        // instead of the one it held before.
        assertNotSame(before, template.getSearcher("one"));
        assertEquals(0, count("one", "alpha"));
        assertEquals(1, count("one", "bravo"));
    }

    @Test
    public void destroyReleasesTheIndexForANewTemplate() throws IOException {
        File docs = tmp.newFolder("docs");
        // Loading an empty folder must still give a searchable index with no documents.
        load("one", docs);
        assertEquals(0, all("one"));
        template.addDocument("one", template.fileToLuceneDocument(write(docs, "a.txt", "alpha"), "one"));
        // a.txt is added without closing the writer before destroy; the final count of 2 expects
        // destroy to keep that add and free the folder for a new template.
        template.destroy();

        // Reassigned so that tearDown destroys the new template; the old one is already destroyed.
        template = newTemplate();
        template.addDocument("one", template.fileToLuceneDocument(write(docs, "b.txt", "bravo"), "one"));
        template.closeWriter("one");
        assertEquals(2, all("one"));
    }

    @Test
    public void searchOfAnIndexNeverWrittenFailsUntilItsFirstLoad() throws IOException {
        // No index has been written under "one" yet, so a search must throw
        // SoltarioLuceneException.
        try {
            all("one");
            fail();
        } catch (SoltarioLuceneException expected) {
        }
        File docs = tmp.newFolder("docs");
        write(docs, "a.txt", "alpha");
        load("one", docs);
        assertEquals(1, count("one", "alpha"));
    }

}
