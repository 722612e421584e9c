/*
 * Maps one tag text from JSON and turns it into a visualization Tag for the cloud.
 */
package syvino.entities.apps;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.visualization.Tag;

/**
 * A review tag of an app, shown in the tag cloud.
 */
public class AppTag
{
	/** Text size, in pixels, of a tag in the cloud before depth scaling. */
	private static final float TAG_TEXT_SIZE = 24f;

	@JsonProperty("tagText")
	private String tagText;

	public String getTagText()
	{
		return tagText;
	}

	public Tag toTag()
	{
		// Builds a new Tag on every call, always with the same base size.
		return new Tag(tagText, TAG_TEXT_SIZE);
	}
}
