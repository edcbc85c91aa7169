// Host code of the stand-in game: the Java agent (premain) that keeps the Instrumentation for the Mixin weaving.
package standin;

import java.lang.instrument.Instrumentation;

public final class Agent {
    static volatile Instrumentation instrumentation;

    private Agent() {}

    public static void premain(String args, Instrumentation inst) { instrumentation = inst; }
}
