package com.torrino.eworldtech.whendidi.favourites;

import com.torrino.eworldtech.whendidi.data.Favourite;
import com.torrino.eworldtech.whendidi.data.FavouriteType;
import com.torrino.eworldtech.whendidi.data.Topic;

/**
 * Builds a quick link: FavouriteBuilder.create(type).setTopic(t).setDescription(d).build().
 */
public class FavouriteBuilder {
	private final FavouriteType m_type;
	private Topic m_topic;
	private String m_description;

	private FavouriteBuilder(FavouriteType type) {
		m_type = type;
	}

	public static FavouriteBuilder create(FavouriteType type) {
		return new FavouriteBuilder(type);
	}

	public FavouriteBuilder setTopic(Topic topic) {
		m_topic = topic;
		return this;
	}

	public FavouriteBuilder setDescription(String description) {
		m_description = description;
		return this;
	}

	public Favourite build() {
		return new Favourite(m_type, m_topic.getId(), m_description);
	}
}
