/*
 * Models an XMPP out-of-band data extension, element "x" in namespace "jabber:x:oob", carrying a
 * URL, description, thumbnail URL, size, duration, playback URL, media dimensions, expiration and
 * destination. Instances come only from Builder.build, since the constructor is private, and are
 * read-only afterwards through getters. toXML(XmlEnvironment) writes a subset of the fields as
 * child elements. The other toXML overloads, getLanguage and getQName defer to the
 * ExtensionElement defaults.
 */
package oob;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class OutOfBandData implements ExtensionElement
{

	public String getDesc()
	{
		return this.desc;
	}

	public String getDestination()
	{
		return this.destination;
	}

	public int getDuration()
	{
		return this.duration;
	}

	public int getExpiration()
	{
		return this.expiration;
	}

	public int getMediaHeight()
	{
		return this.mediaHeight;
	}

	public int getMediaWidth()
	{
		return this.mediaWidth;
	}

	public String getPlaybackUrl()
	{
		return this.playbackUrl;
	}

	@Override
	public String getElementName()
	{
		return "x";
	}

	@Override
	public String getLanguage()
	{
		return ExtensionElement.super.getLanguage();
	}

	@Override
	public String getNamespace()
	{
		return "jabber:x:oob";
	}

	@Override
	public QName getQName()
	{
		return ExtensionElement.super.getQName();
	}

	public long getSize()
	{
		return this.size;
	}

	public String getUrl()
	{
		return this.url;
	}

	public String getThumbnailUrl()
	{
		return this.thumbnailUrl;
	}

	@Override
	public CharSequence toXML()
	{
		return ExtensionElement.super.toXML();
	}

	/**
	 * Private so Builder.build is the only way to create an instance; parameters are assigned in
	 * the same order build passes them.
	 */
	private OutOfBandData(String url, String desc, String thumbnailUrl, long size, int duration, String playbackUrl, int mediaWidth, int mediaHeight, int expiration, String destination)
	{
		this.url = url;
		this.desc = desc;
		this.thumbnailUrl = thumbnailUrl;
		this.size = size;
		this.duration = duration;
		this.playbackUrl = playbackUrl;
		this.mediaWidth = mediaWidth;
		this.mediaHeight = mediaHeight;
		this.expiration = expiration;
		this.destination = destination;
	}

	@Override
	public CharSequence toXML(String enclosingNamespace)
	{
		return ExtensionElement.super.toXML(enclosingNamespace);
	}

	@Override
	public CharSequence toXML(XmlEnvironment enclosingXmlEnvironment)
	{
		// The builder opens the tag from this element's name and namespace; rightAngleBracket then
		// ends the start tag so child elements can follow.
		XmlStringBuilder xml = new XmlStringBuilder(this);
		xml.rightAngleBracket();
		// Strings are written only when non-null, in the order url, desc, thumbnail_url,
		// destination; duration, playback URL and expiration are not written by this method.
		if (this.url != null)
		{
			xml.optElement("url", this.url);
		}
		if (this.desc != null)
		{
			xml.optElement("desc", this.desc);
		}
		if (this.thumbnailUrl != null)
		{
			xml.optElement("thumbnail_url", this.thumbnailUrl);
		}
		if (this.destination != null)
		{
			xml.optElement("destination", this.destination);
		}
		// Written whenever it differs from zero, so a negative size is kept: the provider's -1 for
		// a malformed size comes out as size -1.
		if (this.size != 0L)
		{
			xml.optElement("size", Long.valueOf(this.size));
		}
		// Media dimensions need a strictly positive value; 0, the builder default, or a negative
		// value is omitted.
		if (this.mediaWidth > 0)
		{
			xml.optElement("media_width", Integer.valueOf(this.mediaWidth));
		}
		if (this.mediaHeight > 0)
		{
			xml.optElement("media_height", Integer.valueOf(this.mediaHeight));
		}
		// Writes the matching end tag for the element opened above.
		xml.closeElement(this);
		return xml;
	}

	private String url;
	private String desc;
	private String thumbnailUrl;
	private long size;
	private int duration;
	private String playbackUrl;
	private int mediaWidth;
	private int mediaHeight;
	private int expiration;
	private String destination;

	/**
	 * Mutable collector for all ten fields, where unset strings stay null and unset numbers stay
	 * 0, so unset size and media dimensions are omitted by toXML. Each setter returns this for
	 * chaining, and build copies the current values, so one builder can produce several instances.
	 */
	public static class Builder
	{
		public OutOfBandData build()
		{
			return new OutOfBandData(this.url, this.desc, this.thumbnailUrl, this.size, this.duration, this.playbackUrl, this.mediaWidth, this.mediaHeight, this.expiration, this.destination);
		}

		public Builder setDesc(String desc)
		{
			this.desc = desc;
			return this;
		}

		public Builder setDestination(String destination)
		{
			this.destination = destination;
			return this;
		}

		public Builder setDuration(int duration)
		{
			this.duration = duration;
			return this;
		}

		public Builder setExpiration(int expiration)
		{
			this.expiration = expiration;
			return this;
		}

		public Builder setMediaHeight(int mediaHeight)
		{
			this.mediaHeight = mediaHeight;
			return this;
		}

		public Builder setMediaWidth(int mediaWidth)
		{
			this.mediaWidth = mediaWidth;
			return this;
		}

		public Builder setPlaybackUrl(String playbackUrl)
		{
			this.playbackUrl = playbackUrl;
			return this;
		}

		public Builder setSize(long size)
		{
			this.size = size;
			return this;
		}

		public Builder setUrl(String url)
		{
			this.url = url;
			return this;
		}

		public Builder setThumbnailUrl(String thumbnailUrl)
		{
			this.thumbnailUrl = thumbnailUrl;
			return this;
		}

		private String thumbnailUrl;
		private String desc;
		private long size;
		private int duration;
		private String playbackUrl;
		private String destination;
		private int mediaWidth;
		private int mediaHeight;
		private int expiration;
		private String url;
	}
}
