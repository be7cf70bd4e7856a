/*
 * SimpleXML binding for an Atom entry; unknown elements are skipped because the root is not
 * strict.
 */
package com.braronor.spi.network.dto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * One video of an Atom channel feed.
 */
@Root(strict = false)
public class Entry {

	@Element
	private String id;

	@Element
	private String title;

	/**
	 * Read from the href attribute of the nested link element, just as description is read from
	 * inside the group element.
	 */
	@Attribute(name = "href", required = false)
	@Path("link")
	private String link;

	@Element(name = "published", required = false)
	private String published;

	@Element(name = "description", required = false)
	@Path("group")
	private String description;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	/**
	 * Atom dates look like 2014-08-27T14:00:01+00:00.
	 */
	public Date getPublished() throws Exception {
		// XXX accepts either Z or a colon offset; text that does not match makes parse throw
		// ParseException.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
		return df.parse(published);
	}

	public String getDescription() {
		return description;
	}
}
