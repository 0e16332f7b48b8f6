// Stand-in for Minecraft's Pose: the body pose of an entity; the host sets it with `set pose NAME`.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    FALL_FLYING,
    SLEEPING,
    SWIMMING,
    SPIN_ATTACK,
    CROUCHING,
    DYING
}
