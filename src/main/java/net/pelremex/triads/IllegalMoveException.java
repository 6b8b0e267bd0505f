/*
 * Unchecked exception for a rejected move, with or without a message.
 */
package net.pelremex.triads;

public class IllegalMoveException extends RuntimeException {
	
	private static final long serialVersionUID = -3142639130615569071L;

	public IllegalMoveException(String string) {
		super(string);
	}

	public IllegalMoveException() {
	}
}
