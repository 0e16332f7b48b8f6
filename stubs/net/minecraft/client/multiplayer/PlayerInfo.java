// Stand-in for Minecraft's PlayerInfo: one tab-list entry (profile, skin textures, display name, team).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.scores.PlayerTeam;

public class PlayerInfo {
    /** Must stay the first Map field: TabHead finds it reflectively and swaps the SKIN entry. */
    private final Map<MinecraftProfileTexture.Type, ResourceLocation> textureLocations = new HashMap<>();
    private final GameProfile profile;
    private Component tabListDisplayName;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
        textureLocations.put(MinecraftProfileTexture.Type.SKIN,
                new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png"));
    }

    public GameProfile m_105312_() {
        return profile;
    }

    public Component m_105342_() {
        return tabListDisplayName;
    }

    public void m_105323_(Component name) {
        this.tabListDisplayName = name;
    }

    /** No teams on the host. */
    public PlayerTeam m_105340_() {
        return null;
    }

    /** Host: the skin texture the tab list draws (what TabHead may have swapped in). */
    public ResourceLocation skin() {
        return textureLocations.get(MinecraftProfileTexture.Type.SKIN);
    }
}
