/*
 * Immutable, insertion-ordered tag set built through Builder. build copies the builder's map and
 * wraps the copy as unmodifiable, so later addTag calls on the same builder do not change tags
 * already built.
 */
package com.belravel.sobek.agent.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named values of one agent log entry, in the order they were added.
 */
public class SobekTags {

	private final Map<String, Object> tags;

	private SobekTags(Map<String, Object> tags) {
		this.tags = Collections.unmodifiableMap(tags);
	}

	public Map<String, Object> getTags() {
		return tags;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final Map<String, Object> tags = new LinkedHashMap<String, Object>();

		public Builder addTag(String name, Object value) {
			// Re-adding a name replaces its value but keeps its first position.
			tags.put(name, value);
			return this;
		}

		public SobekTags build() {
			return new SobekTags(new LinkedHashMap<String, Object>(tags));
		}
	}
}
