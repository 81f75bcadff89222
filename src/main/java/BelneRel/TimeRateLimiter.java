/*
 * Lets an attempt through via allowAttempt only when enough whole minutes have passed since the
 * last allowed one; the first call always passes.
 */
package BelneRel;

class TimeRateLimiter
{
    static final long MILISECONDS_IN_MINUTE = 60000;
    int minutesBeforeReAllow;
    /**
     * -1 means nothing has been allowed yet.
     */
    private long lastSuccessfulAttemp = -1;

    public TimeRateLimiter(int minutesBetweenAllows)
    {
        minutesBeforeReAllow = minutesBetweenAllows;
    }

    public boolean allowAttempt()
    {
        if (lastSuccessfulAttemp == -1)
        {
            return success();
        }
        long currentTime = System.currentTimeMillis();

        // Integer division drops partial minutes and the test is strict, so with 5 minutes set,
        // 5m59s gives 5 (denied) and 6m0s gives 6 (allowed).
        if( ((currentTime-lastSuccessfulAttemp)/MILISECONDS_IN_MINUTE) > minutesBeforeReAllow)
        {
            return success();
        }

        return false;
    }

    public boolean success()
    {
        lastSuccessfulAttemp = System.currentTimeMillis();
        return true;
    }
}
