/*
 * Stand-in for the Google Play store's in-app billing (Market billing v2 service), which is not rebuilt.
 * It supports billing and answers every purchase unpaid (the user cancelled), except that a test may
 * queue paid answers with payNext().
 */
package standin;

public class PlayStore {
	private static int sPaidAnswers;

	/** For tests: the next purchase is answered paid. */
	public static synchronized void payNext() {
		sPaidAnswers++;
	}

	public static boolean isBillingSupported() {
		return true;
	}

	/** Returns true when the purchase of productId is paid. */
	public static synchronized boolean purchase(String productId) {
		if (sPaidAnswers == 0)
			return false;
		sPaidAnswers--;
		return true;
	}
}
