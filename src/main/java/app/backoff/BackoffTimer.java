/*
 * Produces retry delays that grow exponentially and are capped. Each nextDelay call multiplies the
 * base delay by the multiplier raised to the number of earlier calls, optionally shifts the result
 * by a random jitter fraction, and caps it at the maximum. reset starts the sequence over.
 */
package app.backoff;

import java.math.BigDecimal;
import java.math.BigInteger;

public class BackoffTimer {
    private long baseDelayMs = 100;
    private long maxDelayMs = 10_000;
    private int multiplier = 2;
    private double jitter;
    private int attempts;

    public BackoffTimer setBaseDelay(long millis) {
        baseDelayMs = millis;
        return this;
    }

    public BackoffTimer setMaxDelay(long millis) {
        maxDelayMs = millis;
        return this;
    }

    public BackoffTimer setJitter(double jitter) {
        this.jitter = jitter;
        return this;
    }

    /**
     * With base 100 and multiplier 2, successive calls return 100, 200, 400 and so on until the
     * 10,000 cap. BigInteger keeps the power from overflowing before the cap is applied.
     */
    public long nextDelay() {
        BigInteger delay = BigInteger.valueOf(baseDelayMs)
                .multiply(BigInteger.valueOf(multiplier).pow(attempts++));
        if (jitter != 0) {
            double randomness = Math.random();
            BigInteger variation = BigDecimal.valueOf(randomness)
                    .multiply(BigDecimal.valueOf(jitter))
                    .multiply(new BigDecimal(delay))
                    .toBigInteger();
            // The first decimal digit of the same random draw chooses the direction. With draw
            // 0.25, jitter 0.5 and delay 400, the variation is 50; digit 2 is even, so 350 is
            // returned.
            boolean subtract = (((int) Math.floor(randomness * 10)) & 1) == 0;
            if (subtract) {
                delay = delay.subtract(variation);
            } else {
                delay = delay.add(variation);
            }
        }
        return delay.min(BigInteger.valueOf(maxDelayMs)).longValue();
    }

    public int getAttempts() {
        return attempts;
    }

    public void reset() {
        attempts = 0;
    }
}
