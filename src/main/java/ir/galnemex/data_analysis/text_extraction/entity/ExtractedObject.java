package ir.galnemex.data_analysis.text_extraction.entity;

import java.util.List;

import com.google.gson.Gson;

/**
 * The result of one extraction: the detected content type, a title and the pages of text.
 */
public class ExtractedObject {

	private String mimeType;

	private String title;

	/**
	 * True when the pages follow the pages of the document itself, as for PDF.
	 */
	private boolean tikaTextPagination;

	private List<Page> extractedBody;

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isTikaTextPagination() {
		return tikaTextPagination;
	}

	public void setTikaTextPagination(boolean tikaTextPagination) {
		this.tikaTextPagination = tikaTextPagination;
	}

	public List<Page> getExtractedBody() {
		return extractedBody;
	}

	public void setExtractedBody(List<Page> extractedBody) {
		this.extractedBody = extractedBody;
	}

	/**
	 * Fields left null are not written.
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}
}
