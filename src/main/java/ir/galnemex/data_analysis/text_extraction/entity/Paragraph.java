/*
 * Wraps one paragraph's text; setBody returns the same object so that creating it and setting the
 * body can be chained.
 */
package ir.galnemex.data_analysis.text_extraction.entity;

public class Paragraph {

	private String body;

	public String getBody() {
		return body;
	}

	public Paragraph setBody(String body) {
		this.body = body;
		return this;
	}

    @Override
    public String toString() {
        return getBody();
    }
}
