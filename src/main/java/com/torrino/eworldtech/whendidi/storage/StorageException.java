package com.torrino.eworldtech.whendidi.storage;

/**
 * A write to the database failed.
 */
public class StorageException extends Exception {
	public StorageException(String message) {
		super(message);
	}
}
