// Stand-in for Minecraft's PlayerModel: the humanoid player model, wide or slim arms.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /** {@code slim}: the slim (3-pixel) arms; the posing is the same, so the host keeps no difference. */
    public PlayerModel(boolean slim) {
    }
}
