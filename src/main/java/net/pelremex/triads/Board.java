/*
 * Models a triangular-tile board as a grid of slots addressed by 1-based x and y, where each slot
 * alternates between upright and inverted in a checkerboard pattern set by one flag. Tiles are
 * stored in a 2D array, and the four border-colour arrays give the colour seen past each board
 * edge. Adjacency queries and the side-colour check used when placing a tile all go through
 * isUpright to decide whether a slot's third neighbour lies below or above it. BoardInfo captures
 * a board's shape, borders and tile IDs for comparison or rebuilding, and InfoBuilder assembles
 * one step by step before generateBoard turns it back into a Board.
 */
package net.pelremex.triads;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;

import java.util.Arrays;

public class Board {
	/**
	 * Lazily filled by getTileCoordArray on its first call and then reused on every later call.
	 */
	private Array<TileCoord> convTileCoordArray;
	/**
	 * Shared scratch list for isTileslotPlayerAdjacent, so calls to that method must not overlap.
	 */
	private final Array<PlayedTile> _scratchTiles = new Array<PlayedTile>();
	
	public final int width, height;
	/**
	 * Chooses the parity pattern isUpright uses; when true, slot (1,1) is upright.
	 */
	public final boolean bottomLeftTileUpright;
	
	/**
	 * Slots inside the width-by-height grid that can never be used; isTileslotCoordValid rejects
	 * them and getAdjacentSideColor treats them as border.
	 */
	private final TileCoord[] unusableTileslots;
	
	/**
	 * Indexed [x-1][y-1], so public methods take 1-based coordinates and subtract one before
	 * touching the array.
	 */
	private PlayedTile[][] tileByTileSlotCoord;
	
	/**
	 * Each border array has one entry per row or column plus one, indexed directly by the 1-based
	 * coordinate, so index 0 is never read by getAdjacentSideColor.
	 */
	private final Tile.SideColor[] bottomBorderColorsByX;
	private final Tile.SideColor[] topBorderColorsByX;
	private final Tile.SideColor[] rightBorderColorsByY;
	private final Tile.SideColor[] leftBorderColorsByY;
	
	@Deprecated
	private Board(int width, int height, boolean topLeftTileUpright, TileCoord[] unusableTiles){
		this.width = width;
		this.height = height;
		this.bottomLeftTileUpright = topLeftTileUpright;
		this.unusableTileslots = unusableTiles;
		
		this.tileByTileSlotCoord = new PlayedTile[width][height];
		for (int i = 0; i < tileByTileSlotCoord.length; i++){
			this.tileByTileSlotCoord[i] = new PlayedTile[height];
		}
		
		//DA BORDERS
		leftBorderColorsByY = new Tile.SideColor[height+1];
		// The loop starts at 1, so index 0 of each border array stays null here.
		for (int i = 1; i <= height; i++){
			switch (i){
			case 1: leftBorderColorsByY[i] = Tile.SideColor.RED;
			break;
			case 4: leftBorderColorsByY[i] = Tile.SideColor.GREEN;
			break;
			default: leftBorderColorsByY[i] = Tile.SideColor.BLANK;
			}
		}
		
		rightBorderColorsByY = new Tile.SideColor[height+1];
		for (int i = 1; i <= height; i++){
			switch (i){
			case 1: rightBorderColorsByY[i] = Tile.SideColor.RED;
			break;
			case 4: rightBorderColorsByY[i] = Tile.SideColor.BLUE;
			break;
			default: rightBorderColorsByY[i] = Tile.SideColor.BLANK;
			}
		}
		
		topBorderColorsByX = new Tile.SideColor[width+1];
		for (int i = 1; i <= width; i++){
			switch (i){
			case 3: topBorderColorsByX[i] = Tile.SideColor.BLUE;
			break;
			case 5: topBorderColorsByX[i] = Tile.SideColor.RED;
			break;
			default: topBorderColorsByX[i] = Tile.SideColor.BLANK;
			}
			}
		
		bottomBorderColorsByX = new Tile.SideColor[width+1];
		for (int i = 1; i <= width; i++){
			switch (i){
			case 3: bottomBorderColorsByX[i] = Tile.SideColor.GREEN;
			break;
			case 5: bottomBorderColorsByX[i] = Tile.SideColor.BLUE;
			break;
			default: bottomBorderColorsByX[i] = Tile.SideColor.BLANK;
			}
			}
	}
	
	/**
	 * Appends every valid slot coordinate to fillMe without clearing it first, in x-major order:
	 * all y for x=1, then all y for x=2. The list is built once and cached, so later changes to
	 * unusable slots are not reflected, and the same TileCoord objects are handed out each time,
	 * meaning edits to their x or y alter the cache.
	 */
	public void getTileCoordArray(Array<TileCoord> fillMe){
		if (convTileCoordArray == null){
			convTileCoordArray = new Array<TileCoord>(width*height);
			for (int x_in = 0; x_in < width; x_in++){
				for (int y_in = 0; y_in < height; y_in++){
					if (isTileslotCoordValid(x_in+1, y_in+1)){
						convTileCoordArray.add(new TileCoord(x_in+1, y_in+1));
					}
				}
			}
		}
		fillMe.addAll(convTileCoordArray);
	}
	
	/**
	 * Stores the given border and unusable arrays as they are, so the caller's arrays become this
	 * board's state.
	 */
	private Board(int width, int height, boolean bottomLeftTileUpright, Tile.SideColor[] leftBorderColorsByY,
			Tile.SideColor[] rightBorderColorsByY, Tile.SideColor[] topBorderColorsByX,
			Tile.SideColor[] bottomBorderColorsByX, TileCoord[] unusableTileslots){
			this.width = width;
			this.height = height;
			this.bottomLeftTileUpright = bottomLeftTileUpright;
			tileByTileSlotCoord = new PlayedTile[width][height];
			for (int i = 0; i < tileByTileSlotCoord.length; i++){
				this.tileByTileSlotCoord[i] = new PlayedTile[height];
			}
			this.leftBorderColorsByY = leftBorderColorsByY;
			this.rightBorderColorsByY = rightBorderColorsByY;
			this.topBorderColorsByX = topBorderColorsByX;
			this.bottomBorderColorsByX = bottomBorderColorsByX;
			this.unusableTileslots = unusableTileslots;
	}
	
	/**
	 * Same as the full constructor with no unusable slots.
	 */
	private Board(int width, int height, boolean bottomLeftTileUpright, Tile.SideColor[] leftBorderColorsByY,
			Tile.SideColor[] rightBorderColorsByY, Tile.SideColor[] topBorderColorsByX,
			Tile.SideColor[] bottomBorderColorsByX){
			this(width, height, bottomLeftTileUpright, leftBorderColorsByY,
			rightBorderColorsByY, topBorderColorsByX, bottomBorderColorsByX, new TileCoord[0]);
	}
	
	/**
	 * Throws IllegalArgumentException if the slot is already occupied, leaving the existing tile
	 * in place.
	 */
	public void placeTile(PlayedTile tile, int x, int y, Tile.ORIENTATION orientation){
		Tile oldTile = tileByTileSlotCoord[x-1][y-1];
		if (oldTile != null){
			throw new IllegalArgumentException("There's already a tile at x: " + x + " , y: " + y);
		}
		else tileByTileSlotCoord[x-1][y-1] = tile;
	}
	
	/**
	 * Returns the tile that was in the slot, or null if it was empty; an out-of-range coordinate
	 * fails on the array access.
	 */
	public PlayedTile removeTile(int x, int y){
		PlayedTile ret = tileByTileSlotCoord[x-1][y-1];
		tileByTileSlotCoord[x-1][y-1] = null;
		return ret;
	}
	
	/**
	 * Linear scan, so cost grows with the number of unusable slots.
	 */
	private boolean isTileslotUnusable(int x, int y){
		int len = unusableTileslots.length;
		for (int i = 0; i < len; i++){
			if (unusableTileslots[i].equals(x, y)) return true;
		}
		return false;
	}
	
	/**
	 * A slot is valid only if it lies within 1..width and 1..height and is not listed as unusable.
	 */
	public boolean isTileslotCoordValid(int x, int y){
		return x > 0 && x <= width && y > 0 && y <= height && !isTileslotUnusable(x, y);
	}
	
	/**
	 * Returns null at a board edge or when the neighbouring slot is empty. Asking for UP from an
	 * upright slot or DOWN from an inverted one throws, because each slot has only one vertical
	 * neighbour: below for upright, above for inverted.
	 */
	public PlayedTile getAdjacentTile(int x, int y, BoardDirection dir){
		PlayedTile tile = null;
		switch (dir){
		case UP:
			// The edge check comes first, so the orientation check is skipped on the top row.
			if (y == height) break;
			if (isUpright(x, y)){
				throw new RuntimeException("getAdjacentSideColor tried to get 'Up' coordinate from upright tileslot");
			} else tile = getTile(x, y+1);
			break;
		case DOWN:
			if (y == 1) break;
			else {
				if (!isUpright(x, y)){
					throw new RuntimeException("getAdjacentSideColor tried to get 'DOWN' coordinate from non-upright tileslot");
				} else tile = getTile(x, y-1);
			}
			break;
		case LEFT:
			if (x == 1) break;
			else tile = getTile(x-1, y);
			break;
		case RIGHT:
			if (x == width) break;
			else tile = getTile(x+1, y);
			break;
		default:
			throw new IllegalArgumentException("Unrecognized BoardDirection: " + dir);
		}
		return tile;
	}
	
	/**
	 * Returns the colour facing this slot from the given direction. A board edge or an unusable
	 * neighbour gives the border colour for that row or column, an occupied neighbour gives its
	 * facing side, and an empty usable neighbour gives null. Because getAdjacentTile runs first,
	 * the same orientation rules and exceptions apply.
	 */
	public Tile.SideColor getAdjacentSideColor(int x, int y, BoardDirection dir){
		Tile.SideColor color = null;
		PlayedTile adj = getAdjacentTile(x, y, dir);
		switch (dir){
		case UP:
			// The border lookup is indexed by x, so a top or bottom border entry belongs to the
			// column the slot sits in.
			if (y == height || isTileslotUnusable(x, y+1)){
				color = topBorderColorsByX[x];
			}
			else if (adj != null) color = adj.getHorizontalSideColor();
			break;
		case DOWN:
			if (y == 1 || isTileslotUnusable(x, y-1)){
				color = bottomBorderColorsByX[x];
			} else if (adj != null) color = adj.getHorizontalSideColor();
			break;
		case LEFT:
			if (x == 1 || isTileslotUnusable(x-1, y)){
				color = leftBorderColorsByY[y];
			} else if (adj != null) color = adj.getRightSideColor();
			break;
		case RIGHT:
			if (x == width || isTileslotUnusable(x+1, y)){
				color = rightBorderColorsByY[y];
			} else if (adj != null) color = adj.getLeftSideColor();
			break;
		default:
			throw new IllegalArgumentException("Unrecognized BoardDirection: " + dir);
		}
		return color;
	}
	
	
	/**
	 * Returns true if any tile touching the slot has the given owner ID; an empty neighbourhood
	 * gives false.
	 */
	public boolean isTileslotPlayerAdjacent(int x, int y, short playerID){
		// Cleared here as well as inside getAdjacentTiles, so no stale tiles from an earlier call
		// can match.
		_scratchTiles.clear();
		getAdjacentTiles(x, y, _scratchTiles);
		for (Tile tile : _scratchTiles){
			if (tile != null && tile.getOwnerMatchID() == playerID) return true;
		}
		return false;
	}
	
	/**
	 * Checkerboard by parity: the row's parity picks whether odd or even x is upright. With
	 * bottomLeftTileUpright true, (1,1) and (2,2) are upright while (2,1) and (1,2) are not, so
	 * horizontal neighbours always differ in orientation.
	 */
	public boolean isUpright(int x, int y){
		boolean isYUpright;
		if (bottomLeftTileUpright){
			if (y%2 != 0){
				isYUpright = true;
			} else isYUpright = false;
		} else {
			if (y%2 == 0){
				isYUpright = true;
			} else isYUpright = false;
		}
		if (isYUpright){
			return x%2 != 0;
		} else return x%2 == 0;
	}
	
	/**
	 * Builds a 7-by-4 grid with its four corner slots removed, leaving 24 usable slots, and uses
	 * the fixed border colours of the deprecated constructor.
	 */
	public static Board generateDefaultHexBoard(){
		return new Board(7, 4, true, new TileCoord[]{
				new TileCoord(1, 1),
				new TileCoord(1, 4),
				new TileCoord(7, 1),
				new TileCoord(7, 4)
		});
	}
	
	/**
	 * Has no unusable slots but still gets the fixed border colours of the deprecated constructor,
	 * whose index 4 and 5 entries are only set when the board is that large.
	 */
	public static Board generateRectangularBoard(int width, int height, boolean topLeftTileUpright){
		return new Board(width, height, topLeftTileUpright, new TileCoord[0]);
	}
	
	/**
	 * Reads BoardInfo's private fields directly, which the nesting allows, and passes its arrays
	 * without copying, so the new board shares them with info.
	 */
	public static Board generateBoard(BoardInfo info, TileManager tileGuy){
		return new Board(info.width, info.height, info.topLeftTileUpright, info.leftBorderColorsByY, 
				info.rightBorderColorsByY, info.topBorderColorsByX, info.bottomBorderColorsByX, info.unusableTileslots);
	}
	
	/**
	 * Clears fillMe and adds only occupied neighbours, so the list holds between zero and three
	 * tiles: left, right, then the single vertical neighbour. Out-of-range coordinates throw
	 * IllegalArgumentException before any array access.
	 */
	public void getAdjacentTiles(int x, int y, Array<PlayedTile> fillMe){
		if (x <= 0 || x > width || y <= 0 || y > height){
			throw new IllegalArgumentException("Board.getAdjacentTiles given bad starting coord: X: " + x + " Y: " + y);
		}
		fillMe.clear();
		int x_in = x-1;
		int y_in = y-1;
		// The x > 1 guard keeps x_in-1 from reaching -1 on the left edge.
		if (x > 1 && tileByTileSlotCoord[x_in-1][y_in] != null){
			fillMe.add(tileByTileSlotCoord[x_in-1][y_in]);
		}
		if (x_in+1 < tileByTileSlotCoord.length && tileByTileSlotCoord[x_in+1][y_in] != null){
			fillMe.add(tileByTileSlotCoord[x_in+1][y_in]);
		}
		// An upright slot's vertical neighbour is the row below (y_in-1), an inverted slot's is
		// the row above (y_in+1), matching getAdjacentTile.
		if (isUpright(x, y)){
			if (y_in > 0 && tileByTileSlotCoord[x_in][y_in-1] != null){
				fillMe.add(tileByTileSlotCoord[x_in][y_in-1]);
			}
		} else {
			if (y_in+1 < height && tileByTileSlotCoord[x_in][y_in+1] != null){
				fillMe.add(tileByTileSlotCoord[x_in][y_in+1]);
			}
		}
	}
	
	/**Tile getter that takes the ordered ID of a tile, rather than a coord. Use sparingly: scans every tileslot on the board.
	 */
	public Tile convGetTileById(int id){
		Tile[] col;
		Tile tile;
		// Scans columns in x order and rows in y order, returning the first tile whose order ID
		// matches, or null if none does.
		for (int x_in = 0; x_in < tileByTileSlotCoord.length; x_in++){
			col = tileByTileSlotCoord[x_in];
			for (int y_in = 0; y_in < col.length; y_in++){
				tile = col[y_in];
				if (tile != null && tile.getOrderID() == id) return tile; 
			}
		}
		return null;
	}
	
	/**
	 * Returns null for an empty slot; out-of-range coordinates throw IllegalArgumentException.
	 */
	public PlayedTile getTile(int x, int y){ //Kinda just a helper behind getAdjacentTile()
		if (x <= 0 || x > width || y <= 0 || y > height){
			throw new IllegalArgumentException("Board.getAdjacentTiles given bad starting coord: X: " + x + " Y: " + y);
		}
		return tileByTileSlotCoord[x-1][y-1];
	}
	
	/**
	 * The result holds copies of the border arrays taken now, so later changes to this board do
	 * not show in it.
	 */
	public BoardInfo buildBoardInfo(){
		return new BoardInfo(this);
	}
	
	/**
	 * Returns true only if left, right and the vertical neighbour all accept the tile's matching
	 * side; a null colour (empty neighbour) counts as a match. The first failing side
	 * short-circuits to false. The orientation's upright flag picks DOWN or UP, so it must agree
	 * with isUpright(x, y), or the lookup throws below the top or bottom row.
	 */
	public boolean checkAdjacentSideColors(Tile tile, Tile.ORIENTATION tileOrientation, int x, int y){
		Tile.SideColor adjColor = getAdjacentSideColor(x, y, BoardDirection.LEFT);
		if (adjColor == null || tile.getLeftSideColor(tileOrientation).canBeAdjacent(adjColor)){
			adjColor = getAdjacentSideColor(x, y, BoardDirection.RIGHT);
			if (adjColor == null || tile.getRightSideColor(tileOrientation).canBeAdjacent(adjColor)){
				// An upright tile's horizontal side faces down, an inverted tile's faces up.
				if (tileOrientation.upright){
					adjColor = getAdjacentSideColor(x, y, BoardDirection.DOWN);
					if (adjColor == null || tile.getHorizontalSideColor(tileOrientation).canBeAdjacent(adjColor)){
						return true;
					}
				} else{
					adjColor = getAdjacentSideColor(x, y, BoardDirection.UP);
					if (adjColor == null || tile.getHorizontalSideColor(tileOrientation).canBeAdjacent(adjColor)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * The four directions used by the adjacency and border lookups; only one of UP or DOWN applies
	 * to any given slot.
	 */
	public static enum BoardDirection {
		UP, DOWN, LEFT, RIGHT;
		
		public BoardDirection getOpposite(){
			switch (this){
			case UP: return DOWN;
			case DOWN: return UP;
			case LEFT: return RIGHT;
			case RIGHT: return LEFT;
			default: throw new IllegalStateException("Couldn't recognize my own direction: " + this);
			}
		}
	}
	
	/**
	 * Mutable 1-based slot coordinate usable as a hash key, with equals and hashCode kept
	 * consistent on x and y.
	 */
	public static class TileCoord {
		public int x, y;
		
		public TileCoord(int x, int y){
			this.x = x;
			this.y = y;
		}
		
		/**
		 * Overload that compares against raw coordinates without allocating a TileCoord.
		 */
		public boolean equals(int x, int y){
			return this.x == x && this.y == y;
		}
		
		public boolean equals(Object o){
			if (o instanceof TileCoord){
				TileCoord other = (TileCoord)o;
				return this.x == other.x && this.y == other.y;
			} else return false;
		}
		
		/**
		 * Computes 5 * (x + 17) * (y + 31); for (1,1) that is 5 * 18 * 32 = 2880. Changing x or y
		 * after use as a map key moves the hash.
		 */
		public int hashCode(){
			int hash = 5;
			hash *= x + 17;
			return hash * (y + 31);
		}
		
		public String toString(){
			return "[TileCoord: x=" + x + " y=" + y + "]";
		}
	}
	
	/**
	 * Snapshot of a board's shape, borders, unusable slots and placed-tile IDs, with equality
	 * defined on everything except the tile IDs.
	 */
	public static class BoardInfo {
		private final int width, height;
		private final boolean topLeftTileUpright;
		private final Tile.SideColor[] topBorderColorsByX;
		private final Tile.SideColor[] bottomBorderColorsByX;
		private final Tile.SideColor[] leftBorderColorsByY;
		private final Tile.SideColor[] rightBorderColorsByY;
		private final TileCoord[] unusableTileslots;
		/**
		 * Maps each occupied slot's 1-based coordinate to its tile's order ID; equals and hashCode
		 * ignore it.
		 */
		@Deprecated
		private final ObjectIntMap<TileCoord> tileIDs;
		
		/**
		 * Records every occupied slot, then copies each border array and the unusable list into
		 * new arrays; the TileCoord objects themselves are shared with the board.
		 */
		private BoardInfo(Board board){
			this.width = board.width;
			this.height = board.height;
			this.topLeftTileUpright = board.bottomLeftTileUpright;
			tileIDs = new ObjectIntMap<TileCoord>();
			Tile tile;
			Tile[] col;
			// Loop indices are 0-based, so one is added to each to key the map by the board's
			// 1-based coordinates.
			for (int x_in = 0; x_in < board.tileByTileSlotCoord.length; x_in++){
				col = board.tileByTileSlotCoord[x_in];
				for (int y_in = 0; y_in < col.length; y_in++){
					tile = col[y_in];
					if (tile != null){
						TileCoord coord = new TileCoord(x_in+1, y_in+1); 
						tileIDs.put(coord, tile.getOrderID());
					}
				}
			}
			this.leftBorderColorsByY = new Tile.SideColor[board.leftBorderColorsByY.length];
			for (int i = 0, len = board.leftBorderColorsByY.length; i < len; i++){
				leftBorderColorsByY[i] = board.leftBorderColorsByY[i];
			}
			this.rightBorderColorsByY = new Tile.SideColor[board.rightBorderColorsByY.length];
			for (int i = 0, len = board.rightBorderColorsByY.length; i < len; i++){
				rightBorderColorsByY[i] = board.rightBorderColorsByY[i];
			}
			this.topBorderColorsByX = new Tile.SideColor[board.topBorderColorsByX.length];
			for (int i = 0, len = board.topBorderColorsByX.length; i < len; i++){
				topBorderColorsByX[i] = board.topBorderColorsByX[i];
			}
			this.bottomBorderColorsByX = new Tile.SideColor[board.bottomBorderColorsByX.length];
			for (int i = 0, len = board.bottomBorderColorsByX.length; i < len; i++){
				bottomBorderColorsByX[i] = board.bottomBorderColorsByX[i];
			}
			this.unusableTileslots = new TileCoord[board.unusableTileslots.length];
			for (int i = 0, len = board.unusableTileslots.length; i < len; i++){
				unusableTileslots[i] = board.unusableTileslots[i];
			}
		}
		
		/**
		 * toArray gives fresh typed arrays, but the tileIDs map is the builder's own, so later
		 * addTileID calls on the builder also change this info.
		 */
		private BoardInfo(InfoBuilder builder){
			this.width = builder.width;
			this.height = builder.height;
			this.topLeftTileUpright = builder.topLeftTileUpright;
			this.topBorderColorsByX = builder.topBorderColorsByX.toArray(Tile.SideColor.class);
			this.bottomBorderColorsByX = builder.bottomBorderColorsByX.toArray(Tile.SideColor.class);
			this.leftBorderColorsByY = builder.leftBorderColorsByY.toArray(Tile.SideColor.class);
			this.rightBorderColorsByY = builder.rightBorderColorsByY.toArray(Tile.SideColor.class);
			this.unusableTileslots = builder.unusableTileslots.toArray(TileCoord.class);
			this.tileIDs = builder.tileIDs;
		}
		
		/**
		 * Combines the same fields equals compares with the usual prime 31, using 1231 and 1237
		 * for true and false as Boolean.hashCode does.
		 */
		public int hashCode(){
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(bottomBorderColorsByX);
			result = prime * result + height;
			result = prime * result + Arrays.hashCode(leftBorderColorsByY);
			result = prime * result + Arrays.hashCode(rightBorderColorsByY);
			result = prime * result + Arrays.hashCode(topBorderColorsByX);
			result = prime * result + (topLeftTileUpright ? 1231 : 1237);
			result = prime * result + Arrays.hashCode(unusableTileslots);
			result = prime * result + width;
			return result;
		}
		
		/**
		 * Compares arrays element by element, so two infos built separately with the same colours
		 * and unusable slots in the same order are equal.
		 */
		public boolean equals(Object obj){
			if (this == obj) return true;
			else if (obj == null) return false;
			else if (getClass() != obj.getClass()) return false;
			else {
				BoardInfo other = (BoardInfo)obj;
				if (!Arrays.equals(this.bottomBorderColorsByX, other.bottomBorderColorsByX)) return false;
				else if (this.height != other.height) return false;
				else if (!Arrays.equals(this.leftBorderColorsByY, other.leftBorderColorsByY)) return false;
				else if (!Arrays.equals(this.rightBorderColorsByY, other.rightBorderColorsByY)) return false;
				else if (!Arrays.equals(this.topBorderColorsByX, other.topBorderColorsByX)) return false;
				else if (this.topLeftTileUpright != other.topLeftTileUpright) return false;
				else if (!Arrays.equals(this.unusableTileslots, other.unusableTileslots)) return false;
				else if (this.width != other.width) return false;
				return true;
			}
		}
		
		/**
		 * Collects dimensions, orientation, border colours and unusable slots, and build refuses
		 * to run until isReady reports the sizes agree.
		 */
		public static class InfoBuilder {
			private int width, height;
			private boolean topLeftTileUpright;
			/**
			 * Tracks whether the orientation was ever set, since the boolean's default false can't
			 * tell unset from set to false.
			 */
			private boolean _wasTLSet = false;
			private ObjectIntMap<TileCoord> tileIDs = new ObjectIntMap<TileCoord>();
			/**
			 * Created ordered, so entries keep the order they were added in, which affects
			 * BoardInfo equality.
			 */
			private Array<TileCoord> unusableTileslots = new Array<TileCoord>(true, 10);
			private Array<Tile.SideColor> leftBorderColorsByY = new Array<Tile.SideColor>(true, 10);
			private Array<Tile.SideColor> rightBorderColorsByY = new Array<Tile.SideColor>(true, 10);
			private Array<Tile.SideColor> topBorderColorsByX = new Array<Tile.SideColor>(true, 10);
			private Array<Tile.SideColor> bottomBorderColorsByX = new Array<Tile.SideColor>(true, 10);
			
			public InfoBuilder setWidth(int width){
				this.width = width;
				return this;
			}
			
			public InfoBuilder setHeight(int height){
				this.height = height;
				return this;
			}
			
			public InfoBuilder setTopLeftUpright(boolean upright){
				this._wasTLSet = true;
				this.topLeftTileUpright = upright;
				return this;
			}
			
			public InfoBuilder addTileID(TileCoord coord, int tileID){
				tileIDs.put(coord, tileID);
				return this;
			}
			
			/**
			 * Inserts rather than replaces, so entries at or after tileOffset each move up one
			 * place; adding offsets 0 through n in order builds an array of n + 1 entries.
			 */
			public InfoBuilder addBorderColor(BoardDirection dir, int tileOffset, Tile.SideColor color){
				switch (dir){
				case UP: topBorderColorsByX.insert(tileOffset, color);
				break;
				case DOWN: bottomBorderColorsByX.insert(tileOffset, color);
				break;
				case LEFT: leftBorderColorsByY.insert(tileOffset, color);
				break;
				case RIGHT: rightBorderColorsByY.insert(tileOffset, color);
				break;
				default: throw new IllegalArgumentException("bad direction: " + dir);
				}
				return this;
			}
			
			/**
			 * Replaces all colours for one side; left and right need height + 1 entries and top
			 * and bottom need width + 1, read from the values already set, so set width and height
			 * first. For width 7, top and bottom need 8 entries.
			 */
			public InfoBuilder setBorderColors(BoardDirection dir, Tile.SideColor[] colors){
				int req; //Amount of expected units in parameter array
				if (dir == BoardDirection.LEFT || dir == BoardDirection.RIGHT){
					req = height + 1;
				} else req = width + 1;
				// A size mismatch throws before any existing colours are cleared, so a rejected
				// call leaves the builder unchanged.
				if (colors.length != req){
					throw new IllegalArgumentException("Incorrect size for color array: actual: "
							+ colors.length + " expected: " + req);
				}
				for (int i = 0; i < colors.length; i++){
					switch (dir){
					case UP: topBorderColorsByX.clear(); topBorderColorsByX.addAll(colors);
					break;
					case DOWN: bottomBorderColorsByX.clear(); bottomBorderColorsByX.addAll(colors);
					break;
					case LEFT: leftBorderColorsByY.clear(); leftBorderColorsByY.addAll(colors);
					break;
					case RIGHT: rightBorderColorsByY.clear(); rightBorderColorsByY.addAll(colors);
					break;
					default: throw new IllegalArgumentException("bad direction: " + dir);
					}
				}
				return this;
			}
			
			public InfoBuilder setTileslotAsUnusable(int x, int y){
				unusableTileslots.add(new TileCoord(x, y));
				return this;
			}
			
			/**
			 * Requires positive dimensions, an explicit orientation and all four border lists
			 * sized to match; for a 7-by-4 board that means 8 top, 8 bottom, 5 left and 5 right
			 * entries.
			 */
			public boolean isReady(){
				return height >= 1 && width >= 1 && _wasTLSet && leftBorderColorsByY.size == height+1 &&
						rightBorderColorsByY.size == height+1 && topBorderColorsByX.size == width+1 &&
						bottomBorderColorsByX.size == width+1;
			}
			
			/**
			 * Throws IllegalStateException with no message when isReady is false.
			 */
			public BoardInfo build(){
				if (!isReady()) throw new IllegalStateException();
				else return new BoardInfo(this);
			}
		}
		
	}
	
}
