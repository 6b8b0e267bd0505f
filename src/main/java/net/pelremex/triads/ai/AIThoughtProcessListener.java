/*
 * Callback through which an AI thinking pass hands over its chosen move.
 */
package net.pelremex.triads.ai;

public interface AIThoughtProcessListener {

	public void onDecisionMade(AIEntity.PotentialMove move);
	
}
