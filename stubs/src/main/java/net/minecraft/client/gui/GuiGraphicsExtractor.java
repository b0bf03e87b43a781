// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** Collects what the GUI draws; a sprite is looked up in the resources as the game's atlas would. */
public class GuiGraphicsExtractor {
    public record SpriteDraw(Identifier sprite, boolean found, int x, int y, int width, int height, float alpha) {
    }

    private final int width;
    private final int height;
    private final List<SpriteDraw> draws = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, float alpha) {
        String path = "assets/" + sprite.getNamespace() + "/textures/gui/sprites/" + sprite.getPath() + ".png";
        boolean found = Thread.currentThread().getContextClassLoader().getResource(path) != null
                || GuiGraphicsExtractor.class.getClassLoader().getResource(path) != null;
        draws.add(new SpriteDraw(sprite, found, x, y, width, height, alpha));
    }

    public List<SpriteDraw> draws() {
        return draws;
    }
}
