/*
 * Unchecked exception that LuceneTemplate throws in place of checked Lucene and I/O exceptions, so
 * its callers need not declare them.
 */
package com.soltario.lucene;

public class SoltarioLuceneException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SoltarioLuceneException() {
        super();
    }

    public SoltarioLuceneException(String message, Throwable cause) {
	super(message, cause);
    }

    public SoltarioLuceneException(String message) {
	super(message);
    }

    public SoltarioLuceneException(Throwable cause) {
	super(cause);
    }

}
