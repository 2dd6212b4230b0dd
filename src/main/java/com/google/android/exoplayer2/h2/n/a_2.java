package com.google.android.exoplayer2.h2.n;

import java.util.Comparator;

// Singleton comparator that delegates to the static comparison of d_2.a_2.
public final class a_2 implements Comparator {
    /**
     * The one shared instance; it holds no state, so every caller can reuse it.
     */
    public static final a_2 b = new a_2();

    private a_2() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Either argument that is not a d_2.a_2 throws ClassCastException. The order is whatever
        // access$3600 returns.
        return d_2.a_2.access$3600((d_2.a_2) obj, (d_2.a_2) obj2);
    }
}
