/*
 * Gathers the text of the paragraph, heading and div elements directly under body into one list of
 * strings when Simple XML reads the document.
 */
package ir.galnemex.data_analysis.text_extraction.entity;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class XHtmlBody {

	/**
	 * Each tag is inline and optional, so it may appear any number of times or not at all, and all
	 * eight tags fill the same list; if none occur, ps keeps its initial null.
	 */
	@ElementListUnion(value = { 
				@ElementList(entry = "p", inline = true, required = false), 
				@ElementList(entry = "h1", inline = true, required = false), 
				@ElementList(entry = "h2", inline = true, required = false),
				@ElementList(entry = "h3", inline = true, required = false), 
				@ElementList(entry = "h4", inline = true, required = false),
				@ElementList(entry = "h5", inline = true, required = false), 
				@ElementList(entry = "h6", inline = true, required = false),
				@ElementList(entry = "div", inline = true, required = false)
			}
	)
	private ArrayList<String> ps;

	public ArrayList<String> getPs() {
		return ps;
	}

	public void setPs(ArrayList<String> ps) {
		this.ps = ps;
	}

}
