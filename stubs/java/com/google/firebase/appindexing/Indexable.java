// Stand-in for Firebase App Indexing's Indexable (with its Builder), which no registry serves.
// It holds the fields set through the Builder.
package com.google.firebase.appindexing;

/**
 * Firebase's Indexable is an interface with no getters; this stub is a class that keeps each
 * Builder field and returns it unchanged.
 */
public class Indexable
{
	private final String name;
	private final String type;
	private final String section;
	private final String description;
	private final String url;

	Indexable(Builder builder)
	{
		name = builder.name;
		type = builder.type;
		section = builder.section;
		description = builder.description;
		url = builder.url;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getSection()
	{
		return section;
	}

	public String getDescription()
	{
		return description;
	}

	public String getUrl()
	{
		return url;
	}

	public static class Builder
	{
		private String name;
		private String type;
		private String section;
		private String description;
		private String url;

		public Builder setName(String name)
		{
			this.name = name;
			return this;
		}

		public Builder setType(String type)
		{
			this.type = type;
			return this;
		}

		public Builder setSection(String section)
		{
			this.section = section;
			return this;
		}

		public Builder setDescription(String description)
		{
			this.description = description;
			return this;
		}

		public Builder setUrl(String url)
		{
			this.url = url;
			return this;
		}

		public Indexable build()
		{
			return new Indexable(this);
		}
	}
}
