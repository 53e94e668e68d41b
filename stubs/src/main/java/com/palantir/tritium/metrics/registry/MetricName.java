// Stand-in for an outside library: the name of a tagged metric, a safe name plus sorted safe tags.
package com.palantir.tritium.metrics.registry;

import com.google.common.collect.ImmutableSortedMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

/** Value type: two names are equal when their safe names and tag maps are equal. */
public final class MetricName {
    private final String safeName;
    private final ImmutableSortedMap<String, String> safeTags;

    private MetricName(String safeName, ImmutableSortedMap<String, String> safeTags) {
        this.safeName = safeName;
        this.safeTags = safeTags;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String safeName() {
        return safeName;
    }

    public Map<String, String> safeTags() {
        return safeTags;
    }

    /** Copy of this name with one more tag, used when a child metric set is added under a tag. */
    MetricName withTag(String key, String value) {
        return builder().safeName(safeName).putAllSafeTags(safeTags).putSafeTags(key, value).build();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof MetricName
                && safeName.equals(((MetricName) other).safeName)
                && safeTags.equals(((MetricName) other).safeTags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(safeName, safeTags);
    }

    @Override
    public String toString() {
        return "MetricName{safeName=" + safeName + ", safeTags=" + safeTags + '}';
    }

    public static final class Builder {
        private String safeName;
        private final SortedMap<String, String> safeTags = new TreeMap<>();

        private Builder() {}

        public Builder safeName(String value) {
            this.safeName = Objects.requireNonNull(value, "safeName");
            return this;
        }

        public Builder putSafeTags(String key, String value) {
            safeTags.put(Objects.requireNonNull(key, "tag key"), Objects.requireNonNull(value, "tag value"));
            return this;
        }

        private Builder putAllSafeTags(Map<String, String> tags) {
            safeTags.putAll(tags);
            return this;
        }

        /** A tag key given twice keeps its last value. */
        public MetricName build() {
            if (safeName == null || safeName.isEmpty()) {
                throw new IllegalStateException("safeName is required");
            }
            return new MetricName(safeName, ImmutableSortedMap.copyOfSorted(safeTags));
        }
    }
}
