/*
 * OrmLite-mapped row for one feed entry, built either from an RSS Item or from an Atom Entry
 * together with the FeedSource it came from. Both constructors derive the integer id from the
 * guid's hashCode, so the same guid always yields the same primary key. The getters format the
 * stored date and map the source to display labels.
 */
package com.braronor.spi.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.braronor.spi.network.dto.Entry;
import com.braronor.spi.network.dto.Item;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One stored post, episode or video. The id is derived from the guid, so an item read again from
 * a feed carries the id of its stored row and can be updated in place.
 */
@DatabaseTable(tableName = "feed_items")
public class FeedItem {

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField(columnName = "guid", unique = true)
    private String guid;

    @DatabaseField(columnName = "source")
    private FeedSource source;

    @DatabaseField
    private String title;

    @DatabaseField
    private String summary;

    @DatabaseField
    private String content;

    @DatabaseField
    private String url;

    @DatabaseField
    private String audio_url;

    @DatabaseField
    private String it_duration;

    @DatabaseField(columnName = "published_at")
    private Date published_at;

    @DatabaseField(columnName = "hidden")
    private boolean hidden = false;

    FeedItem() {
        // for OrmLite
    }

    public FeedItem(Item item, FeedSource source) throws Exception {
        this.guid = item.getGuid();
        // Example: a guid of "ab" gives 97*31+98 = 3105. A null guid throws NullPointerException
        // here, which propagates out of the constructor.
        this.id = guid.hashCode();
        this.source = source;
        this.title = item.getTitle();
        // Falls back to the description when the item has no summary; the url below likewise falls
        // back to post_url.
        this.summary = item.getSummary() != null ? item.getSummary() : item.getDescription();
        this.content = item.getContent();
        this.url = item.getUrl() != null ? item.getUrl() : item.getPost_url();
        this.audio_url = item.getAudio_url();
        this.it_duration = item.getIt_duration();
        this.published_at = item.getPublished_at();
    }

    /**
     * Atom entries carry no content, audio URL or duration, so those fields stay null.
     */
    public FeedItem(Entry entry, FeedSource source) throws Exception {
        this.guid = entry.getId();
        this.id = guid.hashCode();
        this.source = source;
        this.title = entry.getTitle();
        this.summary = entry.getDescription();
        this.url = entry.getLink();
        // getPublished parses the Atom timestamp, and its exception propagates out of this
        // constructor.
        this.published_at = entry.getPublished();
    }

    public String getGuid() {
        return guid;
    }

    public FeedSource getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public String getIt_duration() {
        return it_duration;
    }

    public String getPublishedDate() {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps English month names whatever the device language.
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(published_at);
    }

    public String getPublishedDateFullMonth() {
        return new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(published_at);
    }

    public String getSourceString() {
        // SPI and SPI_BLOG both fall through to the blog label.
        switch (source) {
            case SPI_PODCAST:
                return "SPI Podcast";
            case AP_PODCAST:
                return "AP Podcast";
            case SPITV:
                return "SPI TV";
            default:
                return "SPI Blog";
        }
    }

    public String getSourceStringShort() {
        return source == FeedSource.AP_PODCAST ? "AP" : "SPI";
    }
}
