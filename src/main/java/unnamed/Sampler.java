/*
 * Sampler is a seeded pseudo-random generator whose state is kept to 48 bits. Each nextBits call
 * advances the state with a multiply-and-add and returns its top bits. The state methods are
 * synchronized so instances can be shared.
 */
package unnamed;

public final class Sampler {
  private long seed;

  public Sampler() {
    this(System.currentTimeMillis());
  }

  public Sampler(long s) {
    this.setSeed(s);
  }

  public final synchronized void setSeed(long s) {
    this.seed = (s ^ 25214903917L) & 281474976710655L;
  }

  public final synchronized int nextBits(int bits) {
    this.seed = this.seed * 25214903917L + 11L & 281474976710655L;
    // Takes the top bits of the 48-bit state: 32 bits for nextInt, which can therefore be
    // negative.
    return (int) (this.seed >>> 48 - bits);
  }

  public final int nextInt() {
    return this.nextBits(32);
  }

  public final int nextBounded(int bound) {
    if (bound <= 0) {
      throw new IllegalArgumentException("n must be positive");
    }

    // For a power of two such as 8, scaling the 31-bit value and shifting by 31 keeps its top 3
    // bits.
    if ((bound & -bound) == bound) {
      return (int) ((long) bound * (long) this.nextBits(31) >> 31);
    }

    int bits;
    int val;

    do {
      bits = this.nextBits(31);
      val = bits % bound;
    } while (bits - val + (bound - 1) < 0);

    return val;
  }
}
