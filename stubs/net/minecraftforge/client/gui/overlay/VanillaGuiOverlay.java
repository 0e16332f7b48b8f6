// Stand-in for Forge's VanillaGuiOverlay: the vanilla HUD overlays the mod names (only the player list).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    PLAYER_LIST("player_list");

    private final NamedGuiOverlay overlay;

    VanillaGuiOverlay(String path) {
        this.overlay = new NamedGuiOverlay(new ResourceLocation("minecraft", path));
    }

    public ResourceLocation id() {
        return overlay.id();
    }

    /** Host: the overlay as posted in events. */
    public NamedGuiOverlay type() {
        return overlay;
    }
}
