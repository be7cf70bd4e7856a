/*
 * Maps one RSS item element through Simple XML annotations, collecting plain RSS, iTunes, Dublin
 * Core, content and feedburner fields. Most getters hand back the raw text, while getDuration and
 * getPublished_at convert the duration and pubDate strings into seconds and a Date.
 */
package com.braronor.spi.network.dto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * The non-strict root lets elements with no matching field be skipped instead of failing the
 * parse; title and guid are the only fields without required=false, so an item missing either
 * fails.
 */
@Root(strict = false)
public class Item {

	@Element
	private String title;

	@Element(name = "creator", required = false, data = true)
	@Namespace(prefix = "dc")
	private String author;

	@Element
	private String guid;

	@Element(name = "summary", required = false)
	@Namespace(prefix = "itunes")
	private String summary;

	@Element(name = "description", required = false)
	private String description;

	@Element(name = "encoded", required = false, data = true)
	@Namespace(prefix = "content")
	private String content;

	@Element(name = "subtitle", required = false)
	@Namespace(prefix = "itunes")
	private String it_subtitle;

	@Element(name = "author", required = false)
	@Namespace(prefix = "itunes")
	private String it_author;

	@Element(name = "duration", required = false)
	@Namespace(prefix = "itunes")
	private String it_duration;

	/**
	 * Reads the href attribute of the itunes:image child element rather than element text.
	 */
	@Attribute(name = "href", required = false)
	@Namespace(prefix = "itunes")
	@Path("image")
	private String image_url;

	@Element(name = "origLink", required = false)
	@Namespace(prefix = "feedburner")
	private String url;

	/**
	 * Both enclosure fields come from attributes of the same enclosure element: its url here and
	 * its length below, converted to Integer.
	 */
	@Attribute(name = "url", required = false)
	@Path("enclosure")
	private String audio_url;

	@Attribute(name = "length", required = false)
	@Path("enclosure")
	private Integer audio_size;

	@Element(name = "pubDate", required = false)
	private String published_at;

	@Element(name = "link", required = false)
	private String post_url;

	/**
	 * Inline list: each category element sitting directly under item adds one string, with no
	 * wrapping element around them.
	 */
	@ElementList(entry = "category", required = false, inline = true, data = true)
	private ArrayList<String> categories;

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getGuid() {
		return guid;
	}

	public String getSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public String getIt_subtitle() {
		return it_subtitle;
	}

	public String getIt_author() {
		return it_author;
	}

	public String getIt_duration() {
		return it_duration;
	}

	/**
	 * Turns itunes:duration into seconds: two colon parts mean minutes and seconds, three mean
	 * hours, minutes and seconds, anything else is read as a whole number, so 1:02:03 gives 3723,
	 * 05:30 gives 330 and 95 stays 95; null yields 0 and non-numeric parts throw
	 * NumberFormatException.
	 */
	public int getDuration() {
		int dur = 0;
		if (it_duration != null) {
			String[] time = it_duration.split(":");
			if (time.length == 2)
				dur = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
			else if (time.length == 3)
				dur = Integer.parseInt(time[0]) * 60 * 60 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
			else
				dur = Integer.parseInt(it_duration);
		}
		return dur;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getUrl() {
		return url;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public Integer getAudio_size() {
		return audio_size;
	}

	/**
	 * Parses pubDate in RFC 822 form; the UK locale makes English day and month names match
	 * whatever the device locale is, and a fresh formatter per call means no SimpleDateFormat
	 * instance is shared between threads. Text that doesn't fit the pattern throws.
	 */
	public Date getPublished_at() throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.UK);
		return df.parse(published_at);
	}

	public String getPost_url() {
		return post_url;
	}

	public ArrayList<String> getCategories() {
		return categories;
	}
}
