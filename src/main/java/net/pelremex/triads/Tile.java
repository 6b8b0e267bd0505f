package net.pelremex.triads;

public class Tile implements Cloneable {

	public enum SideColor {
		RED, BLUE, GREEN, BLANK;

		public boolean canBeAdjacent(SideColor other) {
			if (other == null) {
				throw new NullPointerException();
			}
			// BLANK matches any color; otherwise only equal colors may touch, e.g. RED beside
			// BLANK is allowed but RED beside BLUE is not.
			return this == other || this == BLANK || other == BLANK;
		}

	}

	/**
	 * Side order does NOT change despite orientation
	 */
	public final SideColor[] colorByClockwiseOrder;

	/**
	 *
	 * @param _colorByClockwiseOrder - Side order does NOT change despite
	 * orientation
	 * @param _drawOrderID - note that _drawOrderID must be globally unique
	 * @param _matchID - owning player's match id
	 */
	public Tile(SideColor[] _colorByClockwiseOrder, short _drawOrderID, short _matchID) {

		// keep this to store data in original sequential order
		colorByClockwiseOrder = new SideColor[_colorByClockwiseOrder.length];
		// Copies the elements into a new array, so later changes to the caller's array do not
		// affect this tile.
		for (int i = 0, len = _colorByClockwiseOrder.length; i < len; ++i) {
			colorByClockwiseOrder[i] = _colorByClockwiseOrder[i];
		}

		drawOrder = _drawOrderID;
		playerMatchID = _matchID;
	}

	/**
	 * copy constructor
	 *
	 * @param t
	 */
	public Tile(Tile t) {
		this(t.colorByClockwiseOrder, t.drawOrder, t.playerMatchID);
	}
	/**
	 * used to track draw sequencing
	 *
	 * this must be globally unique for testing to work.
	 */
	private final short drawOrder;
	/**
	 * keeps track of who owned, needed always for scoring & drawing tiles
	 *
	 * must be non-zero for this instance to be valid
	 */
	private final short playerMatchID;

	/**
	 * Only indexes 0 to 2 are read, so the tile needs at least three sides; each orientation picks
	 * a different stored side without reordering the array.
	 */
	public SideColor getLeftSideColor(ORIENTATION _givenRotation) {
		SideColor color = null;
		switch (_givenRotation) {
			case UPRIGHT:
				color = colorByClockwiseOrder[2]; // left is pos 2
				break;
			case CLOCKWISE:
				color = colorByClockwiseOrder[1];
				break;
			case COUNTER:
				color = colorByClockwiseOrder[0];
				break;
			case FLIPPED_FIRST_POSITION:
				color = colorByClockwiseOrder[0];
				break;
			case FLIPPED_CLOCKWISE:
				color = colorByClockwiseOrder[2];
				break;
			case FLIPPED_COUNTER:
				color = colorByClockwiseOrder[1];
				break;
			default:
				throw new IllegalStateException("Tile rotation is not recognized: " + _givenRotation);
		}

		return color;
	}

	public SideColor getRightSideColor(ORIENTATION _givenRotation) {
		SideColor color = null;
		switch (_givenRotation) {
			case UPRIGHT:
				color = colorByClockwiseOrder[0]; // right is pos 0
				break;
			case CLOCKWISE:
				color = colorByClockwiseOrder[2];
				break;
			case COUNTER:
				color = colorByClockwiseOrder[1];
				break;
			case FLIPPED_FIRST_POSITION:
				color = colorByClockwiseOrder[2];
				break;
			case FLIPPED_CLOCKWISE:
				color = colorByClockwiseOrder[1];
				break;
			case FLIPPED_COUNTER:
				color = colorByClockwiseOrder[0];
				break;
			default:
				throw new IllegalStateException("Tile rotation is not recognized: " + _givenRotation);
		}

		return color;
	}

	/**
	 * returns horizontal line side color
	 *
	 * @param _givenRotation
	 * @return
	 */
	public SideColor getHorizontalSideColor(ORIENTATION _givenRotation) {
		SideColor color = null;
		switch (_givenRotation) {
			case UPRIGHT:
				color = colorByClockwiseOrder[1]; // middle pos
				break;
			case CLOCKWISE:
				color = colorByClockwiseOrder[0];
				break;
			case COUNTER:
				color = colorByClockwiseOrder[2];
				break;
			case FLIPPED_FIRST_POSITION:
				color = colorByClockwiseOrder[1];
				break;
			case FLIPPED_CLOCKWISE:
				color = colorByClockwiseOrder[0];
				break;
			case FLIPPED_COUNTER:
				color = colorByClockwiseOrder[2];
				break;
			default:
				throw new IllegalStateException("Tile rotation is not recognized: " + _givenRotation);
		}

		return color;
	}

	/**
	 *
	 * @return - number used to mark uniqueness during game setup
	 */
	public int getOrderID() {
		return drawOrder;
	}

	public short getOwnerMatchID() {
		// Zero or negative means no owner was given; callers must handle this exception rather
		// than get a zero id.
		if (playerMatchID < 1) {
			throw new IllegalStateException("playerMatchID not set");
		}
		return playerMatchID;
	}

	public Tile copy() {
		// Builds a new tile with its own side array but the same draw order and owner, so it
		// equals this tile.
		return new Tile(colorByClockwiseOrder, drawOrder, playerMatchID);
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof Tile) {
			Tile o = (Tile) other;
			// Only the first three sides are compared, so a shorter array throws
			// ArrayIndexOutOfBoundsException, and a longer one can differ past index 2 yet still
			// be equal.
			return (drawOrder == o.drawOrder
					&& playerMatchID == o.playerMatchID
					&& colorByClockwiseOrder.length == o.colorByClockwiseOrder.length
					&& colorByClockwiseOrder[0] == o.colorByClockwiseOrder[0]
					&& colorByClockwiseOrder[1] == o.colorByClockwiseOrder[1]
					&& colorByClockwiseOrder[2] == o.colorByClockwiseOrder[2]);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Built from the fields that equals compares, so equal tiles hash alike.
		return drawOrder * 31 + playerMatchID;
	}

	/**
	 *
	 * @param side 1 - 3
	 * @return
	 */
	public SideColor getColorByClockwiseOrder(int side) {
		// Side numbers are 1-based, so side 1 returns index 0 and side 0 is rejected.
		if (side <= 0 || side > colorByClockwiseOrder.length) {
			throw new IllegalArgumentException("passed side = " + side);
		}

		return colorByClockwiseOrder[side-1];

	}

	public enum ORIENTATION {

		/**
		 * the sides are aligned with how they were instantiated
		 */
		UPRIGHT(0, true),
		/**
		 * sides order is shifted one position counter clockwise
		 */
		CLOCKWISE(240, true),
		/**
		 * sides order is shifted one position clockwise
		 */
		COUNTER(120, true),
		/**
		 * shifted so that 2nd pos is base
		 */
		FLIPPED_FIRST_POSITION(180, false),
		/**
		 * shifted so that first pos is base
		 */
		FLIPPED_CLOCKWISE(60, false),
		/**
		 * shifted so that 3rd pos is base
		 */
		FLIPPED_COUNTER(300, false);

		public final float degrees;
		public final boolean upright;

		ORIENTATION(float _degrees, boolean _up) {
			this.degrees = _degrees;
			this.upright = _up;
		}

		/**
		 *
		 * @param degrees - in world coordinates
		 * @param leeway - tested against in both positive and negative direction
		 * to determine if degrees are close to this ORIENTATION's degree
		 * equivalent
		 * @return first match, or null if none
		 */
		public static ORIENTATION getOrientationByDegrees(float degrees, float leeway) {
			ORIENTATION rtnRot = null;

			// Java's % keeps the sign of the dividend, so -90 % 360 is -90; the next step brings
			// it to 270 so every result lies in [0, 360).
			degrees = degrees % 360;
			// handle negative if necessary
			if (degrees < 0) {
				degrees += 360;
			}

			// Orientations are tested in declaration order, so with a leeway of 30 or more
			// neighbouring windows overlap and the earlier constant wins.
			for (ORIENTATION rot : ORIENTATION.values()) {
				float lower = rot.degrees - leeway;
				float upper = rot.degrees + leeway;
				if (degrees >= lower && degrees <= upper) {
					rtnRot = rot;
					break;
				} else if (rot == UPRIGHT) {
					// special case - if it's VERY CLOSE to 360 then it's also good
					float from360 = 360 - Math.abs(degrees);
					if (from360 < leeway) {
						rtnRot = rot;
						break;
					}
				}
			}

			return rtnRot;
		}
	}
}
