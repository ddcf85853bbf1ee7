/*
 * Checked exception that carries only a caller-supplied message, with a shared MESSAGE constant
 * that callers can pass to the constructor.
 */
package main.core.exception;

public class NotEnoughInstancesException extends Exception {

    private static final long serialVersionUID = 5605896145908871507L;

    public static final String MESSAGE = "No existen suficientes instancias";

    public NotEnoughInstancesException(String message) {
        super(message);
    }
}
