// Stand-in for Minecraft's BlockState: only a type for GeckoLib's held-block callback; never created here.
package net.minecraft.world.level.block.state;

public class BlockState {
}
