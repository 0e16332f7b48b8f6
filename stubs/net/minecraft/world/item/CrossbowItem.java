// Stand-in for Minecraft's CrossbowItem: the crossbow, charged or not.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    CrossbowItem(String id) {
        super(id);
    }

    /** isCharged: the host marks a stack charged with `set mainhand crossbow charged`. */
    public static boolean m_40932_(ItemStack stack) {
        return stack.charged;
    }
}
