// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, with its skin model name.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /** Host: the skin model, "default" (wide arms) or "slim". */
    public String modelName = "default";

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(profile);
    }

    public String m_108564_() {
        return modelName;
    }
}
