/*
 * Extends iText's text extraction strategy to return the text as Paragraph objects, with a
 * readable and settable integer line spacing threshold.
 */
package ir.galnemex.data_analysis.text_extraction;

import com.itextpdf.text.pdf.parser.TextExtractionStrategy;

import ir.galnemex.data_analysis.text_extraction.entity.Paragraph;

import java.util.List;

public interface ParagraphExtractionStrategy extends
		TextExtractionStrategy {

	public List<Paragraph> getParagraphs();

	public int getLineSpacingThreshold();
	
	
	public void setLineSpacingThreshold(int lineSpacingThreshold);

}
