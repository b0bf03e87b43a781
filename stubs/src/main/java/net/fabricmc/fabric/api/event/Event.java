// Stand-in for Fabric API (not available here): events, key mappings and networking. See README.md.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Listeners registered for one event; the host calls each in turn. */
public class Event<T> {
    private final List<T> handlers = new ArrayList<>();

    public void register(T listener) {
        handlers.add(listener);
    }

    public List<T> handlers() {
        return Collections.unmodifiableList(new ArrayList<>(handlers));
    }
}
