package com.torrino.eworldtech.whendidi.topicsactivities;

/**
 * Orders of a topics list.
 */
public enum TopicsSortOrder {
    NAME, EVENTS_ASCENDING, EVENTS_DESCENDING
}
