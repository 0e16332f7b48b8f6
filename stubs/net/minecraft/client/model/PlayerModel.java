// Stand-in for Minecraft's PlayerModel: the humanoid player model, wide or slim arms.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /** Host: whether the arms are the slim (3-pixel) ones; the posing is the same. */
    public final boolean slim;

    public PlayerModel(boolean slim) {
        this.slim = slim;
    }
}
