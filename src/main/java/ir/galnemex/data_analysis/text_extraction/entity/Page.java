/*
 * Holds a page's text as an ordered list of paragraphs that callers append to, read or remove by
 * zero-based index, and prints it as the paragraph bodies, one per line.
 */
package ir.galnemex.data_analysis.text_extraction.entity;

import java.util.ArrayList;
import java.util.List;

public class Page {
	private List<Paragraph> paragraphs = new ArrayList<Paragraph>();

	public void addParagraph(Paragraph paragraph) {
		paragraphs.add(paragraph);
	}

	public int sizeParaghraphs() {
		return paragraphs.size();
	}

	public Paragraph getParagraphByindex(int index) {
		return paragraphs.get(index);
	}

	public void removeParagraphByIndex(int index) {
		paragraphs.remove(index);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Paragraph p : paragraphs) {
			// A paragraph whose body is null is printed as the text "null".
			builder.append(p.getBody()).append("\n");
		}
		return builder.toString();
	}
}
