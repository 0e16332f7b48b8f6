// Stand-in for Minecraft's ItemStack: one held item by id (no count, no NBT).
package net.minecraft.world.item;

import java.util.Locale;

public final class ItemStack {
    /** EMPTY: no item (air). */
    public static final ItemStack f_41583_ = new ItemStack("minecraft:air");

    private final Item item;
    /** Host: a crossbow's charged state. */
    public boolean charged;

    /** Host: a stack of the item with this id; a missing namespace means minecraft. */
    public ItemStack(String itemId) {
        String id = itemId.toLowerCase(Locale.ROOT);
        this.item = Item.of(id.contains(":") ? id : "minecraft:" + id);
    }

    public boolean m_41619_() {
        return item.id().equals("minecraft:air");
    }

    public Item m_41720_() {
        return item;
    }

    public UseAnim m_41780_() {
        return item.useAnim();
    }

    public int m_41779_() {
        return item.useDuration();
    }

    @Override
    public String toString() {
        return item.id();
    }
}
