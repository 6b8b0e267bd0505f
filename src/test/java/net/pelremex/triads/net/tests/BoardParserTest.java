/*
 * Round-trips a tile and a side-color array through BoardParser, encoding to a JsonValue and
 * decoding back, and checks that the result matches the input.
 */
package net.pelremex.triads.net.tests;

import com.badlogic.gdx.utils.JsonValue;

import junit.framework.TestCase;

import net.pelremex.triads.Tile;
import net.pelremex.triads.Tile.SideColor;
import net.pelremex.triads.net.BoardParser;

public class BoardParserTest extends TestCase {
	private final BoardParser bp = new BoardParser();
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testFullTripEncodeTile() {
		final SideColor[] colors = {SideColor.RED, SideColor.BLUE, SideColor.GREEN};
		final Tile tile = new Tile(colors, (short) 1, (short) 2);
		final JsonValue json = bp.encodeTile(tile);
		Tile result = bp.decodeTile(json);
		// Relies on Tile.equals, so whatever fields it compares must survive encodeTile followed
		// by decodeTile.
		assertEquals(tile, result);
	}

	public void testFullTripEncodeSideColorArray() {
		final SideColor[] colors = {SideColor.RED, SideColor.BLUE, SideColor.GREEN, SideColor.BLANK};
		final JsonValue json = bp.encodeSideColorArray(colors);
		System.out.println(json.toString());
		final SideColor[] result = bp.decodeSideColorArray(json);
		assertEquals(colors.length, result.length);
		// Arrays are compared slot by slot because assertEquals on two arrays would only compare
		// references, and the color order must survive the trip.
		for (int i = 0; i < colors.length; i++) {
			assertEquals(colors[i], result[i]);
		}
	}
}
