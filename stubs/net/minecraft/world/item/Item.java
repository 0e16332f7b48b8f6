// Stand-in for Minecraft's Item: an item kind by id, with the use animation and duration the host needs.
package net.minecraft.world.item;

import java.util.Set;

public class Item {
    private static final Set<String> FOODS = Set.of("apple", "golden_apple", "enchanted_golden_apple", "bread",
            "carrot", "golden_carrot", "potato", "baked_potato", "beef", "cooked_beef", "porkchop", "cooked_porkchop",
            "chicken", "cooked_chicken", "mutton", "cooked_mutton", "rabbit", "cooked_rabbit", "cod", "cooked_cod",
            "salmon", "cooked_salmon", "tropical_fish", "pufferfish", "cookie", "melon_slice", "sweet_berries",
            "glow_berries", "beetroot", "pumpkin_pie", "mushroom_stew", "rabbit_stew", "beetroot_soup",
            "suspicious_stew", "dried_kelp", "chorus_fruit", "rotten_flesh", "spider_eye", "poisonous_potato");

    private final String id;

    Item(String id) {
        this.id = id;
    }

    /** Host: the item for a namespaced id. */
    static Item of(String id) {
        // Each call builds a new Item, so stacks of one id hold distinct objects, while vanilla's
        // items are registry singletons compared by identity.
        return id.equals("minecraft:crossbow") ? new CrossbowItem(id) : new Item(id);
    }

    String id() {
        return id;
    }

    UseAnim useAnim() {
        String path = id.substring(id.indexOf(':') + 1);
        return switch (path) {
            case "bow" -> UseAnim.BOW;
            case "crossbow" -> UseAnim.CROSSBOW;
            case "shield" -> UseAnim.BLOCK;
            case "trident" -> UseAnim.SPEAR;
            case "spyglass" -> UseAnim.SPYGLASS;
            case "goat_horn" -> UseAnim.TOOT_HORN;
            case "brush" -> UseAnim.BRUSH;
            case "potion", "milk_bucket", "honey_bottle" -> UseAnim.DRINK;
            default -> FOODS.contains(path) ? UseAnim.EAT : UseAnim.NONE;
        };
    }

    /** Ticks a full use lasts (vanilla's durations). */
    int useDuration() {
        return switch (useAnim()) {
            case EAT -> id.endsWith(":dried_kelp") ? 16 : 32;
            case DRINK -> id.endsWith(":honey_bottle") ? 40 : 32;
            case BOW, BLOCK, SPEAR -> 72000;
            // Fixed at 28, while vanilla shortens a crossbow's charge with Quick Charge.
            case CROSSBOW -> 28;
            case SPYGLASS -> 1200;
            case TOOT_HORN -> 140;
            case BRUSH -> 200;
            case NONE -> 0;
        };
    }

    @Override
    public String toString() {
        return id;
    }
}
