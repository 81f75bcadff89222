/*
 * A limiter with interval 5 refuses a second attempt made at once, while one with a negative
 * interval allows back-to-back attempts.
 */
package BelneRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TimeRateLimiterTest {

	@Test
	void allowsTheFirstAttemptThenWaitsForTheInterval() {
		TimeRateLimiter limiter = new TimeRateLimiter(5);
		assertTrue(limiter.allowAttempt());
		assertFalse(limiter.allowAttempt());
		TimeRateLimiter noWait = new TimeRateLimiter(-1);
		assertTrue(noWait.allowAttempt() && noWait.allowAttempt());
	}
}
