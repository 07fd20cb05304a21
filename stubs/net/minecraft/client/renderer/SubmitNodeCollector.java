// Stand-in for Minecraft's render submission collector: records what is submitted, so a run can read it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class SubmitNodeCollector {
    private final List<String> submitted = new ArrayList<>();

    public void submit(String what) {
        submitted.add(what);
    }

    public List<String> submitted() {
        return submitted;
    }
}
