// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.model.geom;

/** A part of a baked model; only its name is kept. */
public class ModelPart {
    private final String name;

    public ModelPart(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
