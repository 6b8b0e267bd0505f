package net.pelremex.triads.net;

import net.pelremex.triads.protocols.PlayerMetadata;
import net.pelremex.triads.protocols.RatingInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;

/**
 * Object managing the local server's in-machine accounting.
 *
 */
public interface CacheManager {



	/**
	 * Saves the given rating for the given user.  Note, however, that this method expects the ratingMetadata to have accounted for the win or loss for this
	 * specific match.
	 * @param playerID
	 * @param ratingInfo
	 */
	void updatePlayerRating(long playerID, RatingInfo ratingInfo);
	/**
	 * refID is the ID the metadata was registered under.
	 */
	PlayerMetadata getPlayerMetadata(long refID);
	SavedMatchMetadata getMatchMetadata(long refID);
	
	void registerPlayerMeta(PlayerMetadata meta);
	void registerMatchMetadata(SavedMatchMetadata matchMetadata);
	
	/**
	 * Sets whether the specified user is to be considered a friend of the current user.
	 * @param userID
	 * @param isFriend
	 */
	void setUserAsFriend(long userID, boolean isFriend);
	
	/**
	 * Marks the set of users as friends.  Does not unmark any friends, but may mark the users in the given array as friends.  The arrays serves as the
	 * quasi-definitive list of user-IDs that the current-user has marked as friends at this point in time. 
	 * @param friendIDs
	 */
	void setFriendList(int[] friendIDs);
	
}
