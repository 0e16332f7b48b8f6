// Stand-in for Minecraft's Input: the local player's movement keys; the host sets them from `set moving/sneaking`.
package net.minecraft.client.player;

public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108572_;
    public boolean f_108573_;
}
