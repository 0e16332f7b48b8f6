// Stand-in for Minecraft's InventoryScreen: only its helper that draws an entity in a GUI (a player goes through RenderPlayerEvent.Pre).
package net.minecraft.client.gui.screens.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Quaternionf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventBus;

public class InventoryScreen {
    private InventoryScreen() {
    }

    /**
     * renderEntityInInventory: a player is drawn as the game draws players (RenderPlayerEvent.Pre first; a cancelled
     * event means the mod drew it). Records {@code [draw] NAME TYPE N vertices} per render type used, or
     * {@code [draw] NAME vanilla}, in the graphics' notes.
     */
    public static void m_280432_(GuiGraphics g, int x, int y, int scale, Quaternionf pose, Quaternionf camera,
                                 LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            g.notes().add("[draw] " + entity.getClass().getSimpleName() + " vanilla");
            return;
        }
        String name = player.m_36316_().getName();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        Map<RenderType, Integer> before = new LinkedHashMap<>(buffers.counts());
        RenderPlayerEvent.Pre event = EventBus.FORGE.post(
                new RenderPlayerEvent.Pre(player, 1.0f, g.m_280168_(), buffers, 15728880));
        if (!event.isCanceled()) {
            g.notes().add("[draw] " + name + " vanilla");
            return;
        }
        boolean any = false;
        for (Map.Entry<RenderType, Integer> e : buffers.counts().entrySet()) {
            int n = e.getValue() - before.getOrDefault(e.getKey(), 0);
            if (n > 0) {
                g.notes().add("[draw] " + name + " " + e.getKey() + " " + n + " vertices");
                any = true;
            }
        }
        if (!any) g.notes().add("[draw] " + name + " 0 vertices");
        g.m_280262_();
    }
}
