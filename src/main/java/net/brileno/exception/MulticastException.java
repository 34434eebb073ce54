/*
 * Checked exception that carries a message along with its underlying cause.
 */
package net.brileno.exception;

public class MulticastException extends Exception {
    public MulticastException(String message, Throwable cause) {
        super(message, cause);
    }
}
