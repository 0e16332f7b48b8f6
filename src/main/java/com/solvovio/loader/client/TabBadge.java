package com.solvovio.loader.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Appends a small badge to the tab list name of every player who is running a Solvovio model. The
 * badge is a single character drawn with the mod's own {@code badge} font.
 *
 * <p>The badge is written into the {@link PlayerInfo}'s tab list display name and removed again once
 * the player no longer has a model.
 */
@Mod.EventBusSubscriber(modid = "ailurusloader", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TabBadge {
    private TabBadge() {
    }

    // U+E000: a private-use character, drawn by the badge font.
    private static final Component BADGE = Component.m_237113_("\uE000")
            .m_130948_(Style.f_131099_.m_131150_(new ResourceLocation("ailurusloader", "badge")));

    /** The names we have written, keyed by UUID, so they can be recognised and undone. */
    private static final Map<UUID, Component> APPLIED = new HashMap<>();

    /** Players whose badge sits on their team name; it is rebuilt each pass, so a team change shows. */
    private static final Set<UUID> ON_TEAM_NAME = new HashSet<>();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires at both START and END of each tick; acting only at END keeps this
        // to once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener connection = mc.m_91403_();
        // With no connection or no local player there is no list to badge, so stored names are
        // forgotten.
        if (connection == null || mc.f_91074_ == null) {
            APPLIED.clear();
            return;
        }
        // Only update every half second.
        if (mc.f_91074_.f_19797_ % 10 != 0) {
            return;
        }
        for (PlayerInfo info : connection.m_105142_()) {
            UUID id = info.m_105312_().getId();
            boolean self = id.equals(mc.f_91074_.m_20148_());
            boolean active = self ? ModelLibrary.get().active() != null : ClientSync.remoteModel(id) != null;
            Component current = info.m_105342_();
            // The current name is ours only if it is the very object we stored.
            Component previous = APPLIED.get(id);
            boolean ours = previous != null && current == previous;

            // A name set by anyone else is no longer ours, so an active player is badged again on
            // top of that new name.
            if (active && (!ours || ON_TEAM_NAME.contains(id))) {
                // Start from whatever they look like normally — including their team prefix and
                // colour — so the badge is added after it rather than replacing it.
                boolean teamName = ours || current == null;
                Component base = !teamName
                        ? current
                        : PlayerTeam.m_83348_(info.m_105340_(), Component.m_237113_(info.m_105312_().getName()));
                // Base name, a space, then the badge. The exact object is stored so the next pass
                // can recognise it by identity.
                Component badged = Component.m_237119_().m_7220_(base).m_7220_(Component.m_237113_(" ")).m_7220_(BADGE);
                info.m_105323_(badged);
                APPLIED.put(id, badged);
                if (teamName) ON_TEAM_NAME.add(id); else ON_TEAM_NAME.remove(id);
            } else if (!active && ours) {
                // Null returns the entry to its default name. This is only done while the current
                // name is still ours, so a name set elsewhere survives.
                info.m_105323_(null);
                APPLIED.remove(id);
            }
        }
        // Forgets players the connection no longer lists, so only present players stay in the map.
        APPLIED.keySet().removeIf(id -> connection.m_104949_(id) == null);
        ON_TEAM_NAME.retainAll(APPLIED.keySet());
    }
}
