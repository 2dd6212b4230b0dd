package com.google.android.exoplayer2.h2.n;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

// Singleton comparator that delegates to the static comparison of d_2.a_2.
public final class a_2 implements Comparator, j$.util.Comparator {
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

    @Override
    public final Comparator reversed() {
        // The default methods forward to the j$ helpers so this class works as both
        // java.util.Comparator and j$.util.Comparator. Each returns a new comparator built on this
        // one.
        return j$.util.Comparator$_CC.$default$reversed(this);
    }

    @Override
    public final Comparator thenComparing(Function function) {
        return j$.util.Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override
    public final Comparator thenComparing(Function function, Comparator comparator) {
        return j$.util.Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public final Comparator thenComparing(Comparator comparator) {
        return j$.util.Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public final Comparator thenComparingDouble(ToDoubleFunction tdF) {
        return j$.util.Comparator$_CC.$default$thenComparingDouble(this, tdF);
    }

    @Override
    public final Comparator thenComparingInt(ToIntFunction tiF) {
        return j$.util.Comparator$_CC.$default$thenComparingInt(this, tiF);
    }

    @Override
    public final Comparator thenComparingLong(ToLongFunction tlF) {
        return j$.util.Comparator$_CC.$default$thenComparingLong(this, tlF);
    }
}
