// Stand-in for Minecraft's EntityRenderDispatcher: Forge's player skin map and the camera orientation.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import org.joml.Quaternionf;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    private final Map<String, EntityRenderer<? extends Player>> skinMap;
    private final Quaternionf cameraOrientation = new Quaternionf();

    public EntityRenderDispatcher() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        skinMap = Map.of("default", new PlayerRenderer(context, false), "slim", new PlayerRenderer(context, true));
    }

    /** Forge: the player renderers by skin model name ("default", "slim"). */
    public Map<String, EntityRenderer<? extends Player>> getSkinMap() {
        return skinMap;
    }

    /** cameraOrientation: the host camera is not rotated. */
    public Quaternionf m_253208_() {
        return new Quaternionf(cameraOrientation);
    }
}
