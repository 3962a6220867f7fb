/*
 * Declares conversion of raw document bytes or file names into text or mime types.
 */
package com.soltario.lucene.bridge;

public interface LuceneBridge {

	String bytesToString(byte[] file);
	String bytesToMimeType(byte[] file);
	String nameToMimeType(String fileName);
}
