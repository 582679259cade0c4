/*
 * Maps the body element of an XHTML document for the Simple XML framework; strict = false skips
 * any elements and attributes that are not mapped.
 */
package ir.galnemex.data_analysis.text_extraction.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class XHtml {

	@Element(name = "body")
	private XHtmlBody body;

	public XHtmlBody getBody() {
		return body;
	}

	public void setBody(XHtmlBody body) {
		this.body = body;
	}
}
