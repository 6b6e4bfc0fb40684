package com.torrino.eworldtech.whendidi.exception;

/**
 * Thrown when an action needs a runtime permission the user has not granted yet.
 */
public class MissingPermissionException extends Exception {

    public MissingPermissionException(String permission) {
        super("Missing permission " + permission);
    }
}
