/*
 * Post-processes Firebase component registrars so each named component's factory runs between
 * TraceStack push and pop calls, using the component name as trace label; unnamed components pass
 * through unchanged.
 */
package app.firebase.tracing;

import A4.f_2;
import A4.g_2;
import A4.l_2;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

public class TraceWrappingRegistrar implements l_2 {
    public static Object traceCreate(String name, f_2 component, g_2 container) {
        try {
            TraceStack.pushTrace(name);
            return component.getFactory().create(container);
        } finally {
            TraceStack.popTrace();
        }
    }

    // Wraps the factory of every named component so its creation runs inside a trace.
    @Override
    public List<f_2> processRegistrar(ComponentRegistrar componentRegistrar) {
        ArrayList<f_2> arrayList = new ArrayList<>();
        for (f_2 component : componentRegistrar.getComponents()) {
            String name = component.getName();
            if (name != null) {
                // The loop variable is reassigned below, so the unwrapped component is kept in a
                // final copy for the lambda to call.
                final f_2 original = component;
                component = component.withFactory(container -> traceCreate(name, original, container));
            }
            arrayList.add(component);
        }
        return arrayList;
    }
}
