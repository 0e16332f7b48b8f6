// Stand-in for Minecraft's PlayerTeam: a team whose prefix and suffix decorate member names in the tab list.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam extends Team {
    /** Host: text put before and after a member's name. */
    public Component prefix = Component.m_237119_();
    public Component suffix = Component.m_237119_();

    /** formatNameForTeam: the name with the team's prefix and suffix, or the name alone without a team. */
    public static MutableComponent m_83348_(Team team, Component name) {
        MutableComponent out = Component.m_237119_();
        if (team instanceof PlayerTeam t) {
            return out.m_7220_(t.prefix).m_7220_(name).m_7220_(t.suffix);
        }
        return out.m_7220_(name);
    }
}
