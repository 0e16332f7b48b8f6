// Stand-in for Minecraft's HumanoidArm: a player's left or right arm (main arm, first-person arm).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT
}
