/*
 * Declares a public class with no fields or methods.
 */
package net.pelremex.triads;

public class BoardRenderer {
	
}
