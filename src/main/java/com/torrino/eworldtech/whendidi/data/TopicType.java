package com.torrino.eworldtech.whendidi.data;

/**
 * What a topic records with each event: only its time, a quantity, a price, or both.
 */
public enum TopicType {
	COUNTER, QUANTITY, PRICE, PRICE_AND_QUANTITY
}
