// Stand-in for an ExoPlayer internal under its shrunk name (outside code that no artifact holds):
// only the value type that com/google/android/exoplayer2/h2/n/a_2.java orders and the static
// comparison it calls, which orders values by position, lowest first.
package com.google.android.exoplayer2.h2.n;

public final class d_2 {
    private d_2() {
    }

    public static final class a_2 {
        public final int position;

        public a_2(int position) {
            this.position = position;
        }

        public static int access$3600(a_2 first, a_2 second) {
            return Integer.compare(first.position, second.position);
        }
    }
}
