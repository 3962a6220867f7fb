/*
 * Implements the bridge with Apache Tika and builds the default configuration on each call, so no
 * state is shared beyond string constants. Both detection methods fold rich text and the Office
 * core-properties type into the Word mime type. Every Tika failure, including a class missing at
 * runtime, is rethrown as SoltarioLuceneException.
 */
package com.soltario.lucene.bridge;

import com.soltario.lucene.SoltarioLuceneException;

import java.io.ByteArrayInputStream;

import org.apache.tika.config.TikaConfig;
import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MediaType;
import org.apache.tika.mime.MimeType;
import org.apache.tika.mime.MimeTypes;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.ContentHandler;

/**
 * Converts document bytes into text and detects mime types (using apache TIKA).
 */
public class TikaBridge implements LuceneBridge {

    private static final String MIME_TYPE_RTF = "application/rtf";
    private static final String PPTX_SUFFIX = "pptx";
    /**
     * Never returned to callers, because both detection methods replace it with the Word or
     * PowerPoint type.
     */
    private static final String MIME_TYPE_DOCX = "application/vnd.openxmlformats-package.core-properties+xml";
    private static final String MIME_TYPE_MSWORD = "application/msword";
    private final static String MIME_TYPE_MSPPT = "application/vnd.ms-powerpoint";

    @Override
    public String nameToMimeType(String fileName){
        try {
            TikaConfig tk = TikaConfig.getDefaultConfig();

            MimeTypes mimeRepository = tk.getMimeRepository();
            // Matches only the name against the repository's patterns; no file content is read.
            MimeType mimeType = mimeRepository.getMimeType(fileName);
            String mimeTypeString = mimeType.getName();
            if (MIME_TYPE_RTF.equals(mimeTypeString)) {
                return MIME_TYPE_MSWORD;
            }
            if (!MIME_TYPE_DOCX.equals(mimeTypeString)) {
                return mimeTypeString;
            }
            // The suffix test is case-sensitive and has no dot, so "deck.pptx" gives PowerPoint
            // while "DECK.PPTX" falls back to Word.
            if (!fileName.endsWith(PPTX_SUFFIX)){
                return MIME_TYPE_MSWORD;
            }
            return MIME_TYPE_MSPPT;
        } catch (TikaException e) {
            throw new SoltarioLuceneException("Failed to fetch the mime type", e);
        }
    }

    @Override
    public String bytesToMimeType(byte[] file){
        ByteArrayInputStream bais = new ByteArrayInputStream(file);
        Metadata metadata = new Metadata();
        try {
            TikaConfig tk = TikaConfig.getDefaultConfig();
            AutoDetectParser parser = new AutoDetectParser(tk);

            MimeTypes mimeTypes = parser.getMimeTypes();
            // The metadata is empty and gives no file name hint, so detection relies on the bytes
            // alone.
            MediaType mediaType = mimeTypes.detect(bais, metadata);
            String mimeTypeString = mediaType.toString();
            // Unlike name lookup, there is no pptx split here, so the core-properties type always
            // becomes Word.
            if (MIME_TYPE_RTF.equals(mimeTypeString) || MIME_TYPE_DOCX.equals(mimeTypeString)){
                return MIME_TYPE_MSWORD;
            }

            return mimeTypeString;
        }
        catch (Exception e) {
            throw new SoltarioLuceneException("Failed to fetch the mime type", e);

        } catch(NoClassDefFoundError ncdfe) {
            throw new SoltarioLuceneException("Failed to fetch the mime type", ncdfe);

        }
    }

	@Override
    public String bytesToString(byte[] file){
		ByteArrayInputStream bais = new ByteArrayInputStream(file);
        // The no-argument handler keeps only body text under Tika's default write limit, and
        // exceeding that limit makes parse throw.
        ContentHandler textHandler = new BodyContentHandler();
        Metadata metadata = new Metadata();
        try { 
	 		TikaConfig tk = TikaConfig.getDefaultConfig();
			AutoDetectParser parser = new AutoDetectParser(tk);
			parser.parse(bais, textHandler, metadata);

			bais.close();
			return textHandler.toString();
		}
        catch (Exception e) {
            throw new SoltarioLuceneException("Failed to fetch the text", e);

        } catch(NoClassDefFoundError ncdfe) {
            throw new SoltarioLuceneException("Failed to fetch the text", ncdfe);
        }
	 		
	 }

}
