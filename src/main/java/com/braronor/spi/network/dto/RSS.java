/*
 * SimpleXML root that accepts either feed format, since both parts are optional.
 */
package com.braronor.spi.network.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A downloaded feed: an RSS 2.0 document fills results (its channel), an Atom document fills
 * entries.
 */
@Root(strict = false)
public class RSS {

	@Element(name = "channel", required = false)
	private Channel results;

	@ElementList(entry = "entry", inline = true, required = false)
	private List<Entry> entries;

	public Channel getResults() {
		return results;
	}

	/**
	 * Unlike Channel.getItems, this may return null, and so may getResults.
	 */
	public List<Entry> getEntries() {
		return entries;
	}
}
