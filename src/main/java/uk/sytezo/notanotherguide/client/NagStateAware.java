package uk.sytezo.notanotherguide.client;

/**
 * Implemented by screens that should update when new flag values arrive.
 */
public interface NagStateAware {
	/**
	 * Applies updated NAG state flags.
	 */
	void applyNagState(boolean firstJoinDone, boolean deadAirResolved, boolean deadAirTook);
}
