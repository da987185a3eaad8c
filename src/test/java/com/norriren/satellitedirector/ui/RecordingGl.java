package com.norriren.satellitedirector.ui;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.microedition.khronos.opengles.GL10;

/** A GL10 for tests: records each call's name and arguments and does nothing else */
public final class RecordingGl {
    public final List<String> calls = new ArrayList<>();
    /** Runs after each recorded call, with the call as recorded */
    public Consumer<String> onCall = call -> { };
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                String call = method.getName() + (args == null ? "[]" : Arrays.deepToString(args));
                calls.add(call);
                onCall.accept(call);
                Class<?> type = method.getReturnType();
                return type == int.class ? 0 : type == boolean.class ? false : null;
            });

    /** Number of recorded calls that start with the given text, e.g. "glDrawArrays[3, " */
    public int count(String start) {
        return (int) calls.stream().filter(call -> call.startsWith(start)).count();
    }
}
