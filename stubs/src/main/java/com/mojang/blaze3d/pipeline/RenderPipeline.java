// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
}
