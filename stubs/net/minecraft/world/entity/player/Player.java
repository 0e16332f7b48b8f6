// Stand-in for Minecraft's Player: a player entity with a game profile, abilities and client messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Abilities abilities = new Abilities();

    protected Player(GameProfile profile) {
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public GameProfile m_36316_() {
        return profile;
    }

    /** displayClientMessage: the host prints it as `[actionbar] TEXT` or `[message] TEXT`. */
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[message] ") + message.getString());
    }

    @Override
    protected boolean flyingNow() {
        return abilities.f_35935_;
    }

    @Override
    public String toString() {
        return profile.getName();
    }
}
