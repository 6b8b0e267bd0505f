package net.pelremex.triads.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import net.pelremex.triads.Board;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Tile;

/**
 * This section is not meant to be anything more than a placeholder for the time I'll need to have to set up a proper XML schema and validator and stuff.
 *
 */
public class BoardParser {

	
	public BoardParser(){}
	
	/**
	 * Reused by decodeSideColorArray, so one BoardParser should not be used from more than one
	 * thread at a time.
	 */
	private final Array<Tile.SideColor> _workingColors = new Array<Tile.SideColor>(true, 15);
	
	/**
	 * Generates a Tile instance with data decoded from {@code tileJson}.  If the given json has an orientation present it will be inherited
	 * by the Tile and it will be (dangerously) cast as a PlayedTile.
	 * @param tileJson
	 * @return
	 */
	public Tile decodeTile(JsonValue tileJson){
		int index = 0;
		// Exactly three colors are expected; a fourth entry throws ArrayIndexOutOfBoundsException
		// before the count check runs.
		Tile.SideColor[] _colors = new Tile.SideColor[3];
		Tile.ORIENTATION _orientation = null;
		// The -1 defaults make a missing drawID fail the check below; a missing ownerID stays -1.
		short _orderID = -1;
		short _ownerID = -1;
		
		JsonValue entry = tileJson.child();
		while(entry != null){
			final String name = entry.name();
			// Field names match without regard to case, and unknown fields are skipped.
			if(name.equalsIgnoreCase("colorsByClockwise")){
				index = 0;//reset this for a brand new count
				JsonValue colorJson = entry.child();
				while(colorJson != null){
					_colors[index++] = Tile.SideColor.valueOf(colorJson.asString());
					colorJson = colorJson.next();
				}
				// Fewer than three colors is rejected here.
				if(index != 3) throw new IndexOutOfBoundsException("index:"+index);
			}else if(name.equalsIgnoreCase("orientation")){
				_orientation = Tile.ORIENTATION.valueOf(entry.asString());
			}else if(name.equalsIgnoreCase("drawID")){
				_orderID = (short) entry.asInt();
			}else if(name.equalsIgnoreCase("ownerID")){
				_ownerID = (short) entry.asInt();
			}
			entry = entry.next;
		}
		
		// _colors is never null; only the drawID check below can reject the tile.
		if(_colors == null || _orderID < 1){
			throw new IllegalStateException();
		}else{
			// Having an orientation is what makes the result a PlayedTile; without one, a plain
			// Tile is returned.
			return _orientation != null ? new PlayedTile(_colors, _orderID, _ownerID, _orientation) : new Tile(_colors, _orderID, _ownerID);
		}
	}
	
	/**
	 * Encodes the given Tiles as a json list, one entry per Tile as written by {@code encodeTile(Tile)}.
	 * @param tiles
	 * @return
	 */
	public JsonValue encodeTiles(Array<Tile>tiles){
		Array<JsonValue> tileJsonList = new Array<JsonValue>(true, 35);
		
		for(Tile tile : tiles){
			// Goes through the shared Parsers.boardParser rather than this instance.
			tileJsonList.add(Parsers.boardParser.encodeTile(tile));
		}
		return Parsers.encodeList(tileJsonList);
	}
	
	/**
	 * Bundles the three colors that are part of this tile together with its draw ID and owner ID into a json object.
	 * @param tile
	 */
	public JsonValue encodeTile(Tile tile){
		JsonValue ret = new JsonValue(JsonValue.ValueType.object);
		// The orientation is not written, so decoding this output always gives a plain Tile.
		JsonValue sideColorsJson = encodeSideColorArray(tile.colorByClockwiseOrder);
		sideColorsJson.setName("colorsByClockwise");
		JsonValue orderIDJson = new JsonValue(tile.getOrderID());
		orderIDJson.setName("drawID");
		JsonValue ownerIDJson = new JsonValue(tile.getOwnerMatchID());
		ownerIDJson.setName("ownerID");
		
		// JsonValue children form a linked list, so sibling order is set by these next links.
		sideColorsJson.setNext(orderIDJson);
		orderIDJson.setNext(ownerIDJson);
		
		ret.child = sideColorsJson;
		
		return ret;
		
	}
	
	/**
	 * Returns an array value that contains three SideColor elements representing the given side colors in clockwise order beginning with the top side.
	 * @param colors
	 * @return
	 */
	public JsonValue encodeSideColorArray(Tile.SideColor[] colors){
		JsonValue ret = new JsonValue(JsonValue.ValueType.array);
		JsonValue first = null, prev = null;
		JsonValue elem;
		
		for(Tile.SideColor c : colors){
			// Each element is built as an array node and then given a string through set, so its
			// type becomes string.
			elem = new JsonValue(JsonValue.ValueType.array);
			elem.set(c.toString());
			if(first == null) {
				first = elem;
			}else{
				prev.setNext(elem);
			}
			prev = elem;

		}
		
		// An empty colors array leaves no child, giving an empty JSON array.
		ret.child = first;
		
		return ret;
	}
	
	/**
	 * Takes an array of SideColors in json as might have been written by {@code #encodeSideColorArray(SideColor[])} and returns a quick array.
	 * @param arrayJson
	 * @return
	 */
	public Tile.SideColor[] decodeSideColorArray(JsonValue arrayJson){
		_workingColors.clear();
		JsonValue colorJson = arrayJson.child();
		
		while(colorJson != null){
			_workingColors.add(Tile.SideColor.valueOf(colorJson.asString()));
			colorJson = colorJson.next();
		}
		
		// Copies into a new array so the result outlives the next call, which clears the shared
		// list.
		Tile.SideColor[] ret = new Tile.SideColor[_workingColors.size];
		
		for(int i=0; i < _workingColors.size; i++){
			ret[i] = _workingColors.get(i);
			// Index 0 is never checked for null.
			if(i > 0 && ret[i] == null){
				Gdx.app.error("Parsers", "sideColorArray given null sidecolor");
			}
		}
		
		return ret;
	}

	@Deprecated
	public Board.BoardInfo decodeBoardInfo(JsonValue boardJson){
		Board.BoardInfo.InfoBuilder builder = new Board.BoardInfo.InfoBuilder();
		
		if(boardJson == null || boardJson.isNull()) throw new IllegalArgumentException();
		
		JsonValue entry = boardJson.child();
		while(entry != null){
			String name = entry.name();
			if(name.equals("width")){
				builder.setWidth(entry.asInt());
			}else if(name.equals("height")){
				builder.setHeight(entry.asInt());
			}else if(name.equalsIgnoreCase("topLeftUpright")){
				builder.setTopLeftUpright(entry.asBoolean());
			}else if(name.equals("tileIDs")){
				JsonValue tileCoordJson = entry.child();
				while(tileCoordJson != null){
					// Tile coordinates are objects with x, y and tileID fields, but unusable slots
					// below are [x, y] pairs.
					builder.addTileID(new Board.TileCoord(tileCoordJson.getInt("x"), tileCoordJson.getInt("y")), tileCoordJson.getInt("tileID"));
					tileCoordJson = tileCoordJson.next();
				}
			}else if(name.equals("leftBorderColorsByY")){
				builder.setBorderColors(Board.BoardDirection.LEFT, decodeSideColorArray(entry));
			}else if(name.equals("rightBorderColorsByY")){
				builder.setBorderColors(Board.BoardDirection.RIGHT, decodeSideColorArray(entry));
			}else if(name.equals("topBorderColorsByX")){
				builder.setBorderColors(Board.BoardDirection.UP, decodeSideColorArray(entry));
			}else if(name.equals("bottomBorderColorsByX")){
				builder.setBorderColors(Board.BoardDirection.DOWN, decodeSideColorArray(entry));
			}else if(name.equals("unusableTileslots")){
				JsonValue tileCoordJson = entry.child();
				while(tileCoordJson != null){
					builder.setTileslotAsUnusable(tileCoordJson.getInt(0), tileCoordJson.getInt(1));
					tileCoordJson = tileCoordJson.next();
				}
			}
			entry = entry.next();
		}
		// Throws if the builder is missing required fields after parsing.
		if(!builder.isReady()) throw new IllegalStateException();
		return builder.build();
	}
}
