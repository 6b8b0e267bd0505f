/*
 * Converts matches and moves between libGDX JsonValue trees and protocol objects. decodeMatchInfo
 * first reads the tile list into a temporary tile manager, so that moves decoded later can resolve
 * replacement tiles by draw index. It then walks the top-level fields by name into a MatchInfo
 * builder, and the decoded metadata has the final say on state. The encode methods write the same
 * field names the decoder reads.
 */
package net.pelremex.triads.net;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import net.pelremex.triads.Board;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.Match;
import net.pelremex.triads.Tile;
import net.pelremex.triads.TileManager;
import net.pelremex.triads.impl.AbstractDefaultMatch;
import net.pelremex.triads.impl.DefaultGameMove;
import net.pelremex.triads.protocols.MatchInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;

public class MatchParser {

    public MatchParser() {

    }

    /**
     * Throws ParserException when tiles are missing, the board ID is unknown or the builder is
     * incomplete, and NullPointerException on null input.
     */
    public MatchInfo decodeMatchInfo(JsonValue json) throws Parsers.ParserException {
        if(json == null)
            throw new NullPointerException();

        // Decoded first because its state overrides the top-level "state" field further down.
        SavedMatchMetadata meta = Parsers.miscParser.decodeMetadata(json.get("meta"));
        MatchInfo.InfoBuilder builder = new MatchInfo.InfoBuilder();

        //very early because it could show up in JSON both before and after moves
        if(json.get("tiles") == null)
            throw new Parsers.ParserException("tiles missing");
        // The array's children are walked as a linked list, and their order becomes the draw
        // order.
        JsonValue tileJson = json.get("tiles").child();
        Array<Tile> _tiles = new Array<Tile>();
        while(tileJson != null) {
            _tiles.add(Parsers.boardParser.decodeTile(tileJson));
            tileJson = tileJson.next();
        }
        builder.setTileByDrawOrder(_tiles);

        // Used only to turn replacement-tile IDs inside moves into Tile references.
        TileManager tempTileGuy = new AbstractDefaultMatch.InternalTileManager(_tiles);
        JsonValue entry = json.child();
        // Fields may come in any order and unknown names are skipped; "id" is matched ignoring
        // case, all other names exactly.
        while(entry != null) {
            String name = entry.name();

            if(name.equals("whoseTurn")) {
                builder.setWhoseTurnByMatchSlot((short)entry.asInt());
            } else if (name.equalsIgnoreCase("id")) {
                builder.setServerID(entry.asLong());
            } else if (name.equals("boardID")) {
                // Only board ID 1 is accepted, always mapped to the default hex board, which
                // matches the constant encodeMatchInfo writes.
                if(entry.asInt() != 1)
                    throw new Parsers.ParserException("Board_ID not recognized: " + entry.asInt());
                else
                    builder.setBoard(Board.generateDefaultHexBoard().buildBoardInfo());
            } else if (name.equals("state")) {
                // Enum.valueOf throws IllegalArgumentException for a state string that names no
                // MatchState constant.
                builder.setState(Enum.valueOf(Match.MatchState.class, entry.asString()));
            } else if (name.equals("tiles")) {
                // already decoded above
            } else if (name.equals("moveList")) {
                Array<GameMove> _moves = new Array<GameMove>();

                JsonValue moveJson = entry.child;
                while (moveJson != null) {
                    _moves.add(decodeGameMove(moveJson, tempTileGuy));
                    moveJson = moveJson.next();
                }

                builder.setMovesInOrder(_moves);
            }

            entry = entry.next();
        }

        //push-in meta from packet head.  As of this writing, really only state
        builder.setState(meta.state);

        builder.setMetadata(meta);

        // Required fields absent from the JSON surface here as a ParserException without a
        // message.
        if(!builder.isReadyToBuild()) {
            throw new Parsers.ParserException();
        }

        return builder.build();
    }

    public JsonValue encodeMatchInfo(MatchInfo match) {
        Parsers.JsonObjectBuilder builder = Parsers.JsonObjectBuilder.obtain();

        // The top-level id comes from the metadata's server match ID.
        builder.put("id", new JsonValue(match.meta.serverMatchID));
        builder.put("state", new JsonValue(match.state.toString()));
        builder.put("boardID", new JsonValue(1));
        builder.put("whoseTurn", new JsonValue(match.whoseTurnByMatchSlot));
        builder.put("tiles", Parsers.boardParser.encodeTiles(match.tileByDrawOrder));

        // Presized to the move count; the moves are encoded in play order.
        Array<JsonValue> moveJsons = new Array<JsonValue>(true, match.movesInOrder.size);
        for(GameMove move : match.movesInOrder)
            moveJsons.add(encodeGameMove(move));
        builder.put("moveList", Parsers.encodeList(moveJsons));

        builder.put("meta", encodeMatchMetadata(match.meta));

        return builder.buildAndRelease();
    }

    /**
     * endCause is omitted when null, while every other metadata field is always written.
     */
    private JsonValue encodeMatchMetadata(SavedMatchMetadata meta) {
        Parsers.JsonObjectBuilder builder = Parsers.JsonObjectBuilder.obtain();

        builder.put("player1",          Parsers.miscParser.encodePlayerMetadata(meta.player1));
        builder.put("player2",          Parsers.miscParser.encodePlayerMetadata(meta.player2));
        builder.put("whoseTurn",        new JsonValue(meta.whoseTurn));
        builder.put("serverID",         new JsonValue(meta.serverMatchID));
        builder.put("state",            new JsonValue(meta.state.toString()));
        builder.put("moveTimerInHours", new JsonValue(meta.moveTimerHours));
        builder.put("lastMoveTime",     new JsonValue(meta.lastMoveTimestamp));
        builder.put("eloChange",        new JsonValue(meta.eloChange));

        if(meta.endCause != null)
            builder.put("endCause",         new JsonValue(meta.endCause.toString()));

        return builder.buildAndRelease();
    }

    public JsonValue encodeGameMove(GameMove move) {
        Parsers.JsonObjectBuilder objBuilder = Parsers.JsonObjectBuilder.obtain();

        objBuilder.put("moveID", new JsonValue(move.getMoveNumber()));
        objBuilder.put("x", new JsonValue(move.getTileslotX()));
        objBuilder.put("y", new JsonValue(move.getTileslotY()));
        objBuilder.put("orientation", new JsonValue(move.getTileOrientation().toString()));
        objBuilder.put("playerID", new JsonValue(move.getPlayerSlotID()));
        objBuilder.put("tileID", new JsonValue(move.getTileDrawID()));
        // Only the replacement tile's ID is written, never the tile itself, so decoding needs a
        // tile manager that knows that ID.
        objBuilder.put("replacementTileID", new JsonValue(move.getNextTileID()));
        objBuilder.put("whoseNext", new JsonValue(move.whoseTurnNow()));

        return objBuilder.buildAndRelease();
    }

    public GameMove decodeGameMove(JsonValue json, TileManager tileGuy) {
        short playerSlot = (short)json.getInt("playerID");
        short tileByDraw = (short)json.getInt("tileID");
        JsonValue nextTileIDJson = json.get("replacementTileID");
        short whoseNext = (short)json.getInt("whoseNext");
        // An absent or JSON-null ID becomes 0, which the code below treats as having no ID.
        short nextTileID = (short) ((nextTileIDJson == null || nextTileIDJson.isNull()) ? 0 : nextTileIDJson.asInt());

        JsonValue nextTileJson = json.get("replacementTile");
        // A JSON null is handled like a missing field.
        if(nextTileJson != null && nextTileJson.isNull())
            nextTileJson = null;

        Tile nextTile;
        // Cases, traced: ID 0 and no inline tile gives null; ID 7 with a tile manager gives draw
        // tile 7; ID 0 or a null manager with an inline tile decodes it; ID 7 with no manager and
        // no inline tile throws IllegalStateException.
        if(nextTileID == 0 && nextTileJson == null)
            nextTile = null;
        else if(nextTileID != 0 && tileGuy != null)
            nextTile = tileGuy.getTileByDrawOrder(nextTileID);
        else if(nextTileJson != null)
            nextTile = Parsers.boardParser.decodeTile(nextTileJson);
        else
            throw new IllegalStateException("Can't instantiate replacement tile or assign reference");

        return new DefaultGameMove(tileByDraw,
                playerSlot,
                (short)json.getInt("moveID"),
                json.getInt("x"),
                json.getInt("y"),
                Tile.ORIENTATION.valueOf(json.getString("orientation")),
                nextTile,
                whoseNext);
    }

    /**
     * Never returns null: null or JSON-null input yields an empty array, otherwise children are
     * decoded in order with the same tile-resolution rules as decodeGameMove.
     */
    public Array<GameMove> parseGameMoves(JsonValue json, TileManager tileGuy) {
        Array<GameMove> ret;
        if(json != null && !json.isNull()) {
            ret = new Array<GameMove>(true, 10);

            JsonValue child = json.child;
            while(child != null) {
                ret.add(decodeGameMove(child, tileGuy));
                child = child.next;
            }

        } else {
            ret = new Array<GameMove>(true, 1);
        }

        return ret;
    }

}
