// Stand-in for the maker's foundation library: pseudo-random numbers (java.util.Random).
package com.lansadex.openfoundation.util;

import java.util.Random;

public class XPRandom {
    private final Random m_rnd;

    public XPRandom() { m_rnd = new Random(); }
    public XPRandom(int seed) { m_rnd = new Random(seed); }

    // Any int, negative ones included.
    public int NextInt() { return m_rnd.nextInt(); }
}
