/*
 * Checks TikaBridge text extraction and MIME type detection on bytes held in memory (plain text, a
 * small HTML page, an RTF snippet and a PDF read from the classpath), and checks MIME types found
 * from file names alone.
 */
package com.soltario.lucene.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class TikaBridgeTest {

    private static final String HTML = "<html><head><title>t</title></head><body><p>html fox</p></body></html>";

    private final TikaBridge bridge = new TikaBridge();

    private byte[] pdf() throws IOException {
        // The leading slash looks up fox.pdf at the classpath root; if it is missing,
        // getResourceAsStream gives null and toByteArray fails.
        return IOUtils.toByteArray(getClass().getResourceAsStream("/fox.pdf"));
    }

    @Test
    public void extractsTextFromPlainTextHtmlAndPdf() throws IOException {
        assertTrue(bridge.bytesToString("plain fox".getBytes("UTF-8")).contains("plain fox"));
        String html = bridge.bytesToString(HTML.getBytes("UTF-8"));
        assertTrue(html.contains("html fox"));
        // The extracted HTML text must keep the words and drop the markup.
        assertFalse(html.contains("<p>"));
        assertTrue(bridge.bytesToString(pdf()).contains("sleepy fox"));
    }

    @Test
    public void detectsMimeTypeFromBytes() throws IOException {
        assertEquals("text/html", bridge.bytesToMimeType(HTML.getBytes("UTF-8")));
        assertEquals("application/pdf", bridge.bytesToMimeType(pdf()));
        // The test fixes the bridge's mappings as they stand: RTF bytes come back as
        // application/msword, and later in this class the .docx and .pptx names map to
        // application/msword and application/vnd.ms-powerpoint.
        assertEquals("application/msword", bridge.bytesToMimeType("{\\rtf1 fox}".getBytes("UTF-8")));
    }

    @Test
    public void detectsMimeTypeFromName() {
        assertEquals("application/pdf", bridge.nameToMimeType("x.pdf"));
        assertEquals("application/msword", bridge.nameToMimeType("x.rtf"));
        assertEquals("application/msword", bridge.nameToMimeType("x.docx"));
        assertEquals("application/vnd.ms-powerpoint", bridge.nameToMimeType("x.pptx"));
    }

}
