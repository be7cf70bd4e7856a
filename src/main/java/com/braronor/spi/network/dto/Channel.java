/*
 * SimpleXML binding for an RSS channel's inline item elements.
 */
package com.braronor.spi.network.dto;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel of an RSS 2.0 document: its items.
 */
@Root(strict = false)
public class Channel {

	@ElementList(entry = "item", inline = true, required = false)
	private List<Item> items;

	/**
	 * Returns a new empty list when the channel had no items, so callers need no null check.
	 */
	public List<Item> getItems() {
		return items != null ? items : new ArrayList<Item>();
	}
}
