package com.sybase.afx.util;

/**
 * A linear congruential generator whose state is its last output, so a sequence can be replayed
 * from any value it gave: new FastRandom(x) continues as the generator did after returning x.
 */
public class FastRandom {

    private int _state;

    public FastRandom() {
        // The cast keeps the low 32 bits of both clocks combined.
        this((int) (System.nanoTime() ^ System.currentTimeMillis()));
    }

    public FastRandom(int seed) {
        _state = seed;
    }

    public int nextInt() {
        // int overflow wraps modulo 2^32, which the sequence relies on. State 0 gives 12345.
        _state = _state * 1103515245 + 12345;
        return _state;
    }
}
