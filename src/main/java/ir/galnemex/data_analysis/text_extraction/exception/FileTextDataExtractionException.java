/*
 * Checked exception that carries the underlying cause of a failed text extraction.
 */
package ir.galnemex.data_analysis.text_extraction.exception;

public class FileTextDataExtractionException extends Exception{

	private static final long serialVersionUID = 1L;
	
	public FileTextDataExtractionException(Throwable t) {
		super(t);
	}

}
