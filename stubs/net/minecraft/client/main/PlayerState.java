// Part of the console host (no Minecraft class): the player's input and state changes, for the console's `set PROP VALUE`.
package net.minecraft.client.main;

import java.util.Locale;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class PlayerState {
    private PlayerState() {
    }

    /** Applies one `set` property; throws IllegalArgumentException for an unknown property or a bad value. */
    public static void set(Player p, String prop, String value) {
        String v = value == null ? "" : value.trim();
        switch (prop) {
            case "moving" -> {
                p.moving = bool(v);
                if (p instanceof LocalPlayer local) local.f_108618_.f_108567_ = p.moving ? 1.0f : 0.0f;
            }
            case "sneaking" -> {
                boolean on = bool(v);
                if (on || p.pose == Pose.CROUCHING) p.pose = on ? Pose.CROUCHING : Pose.STANDING;
                if (p instanceof LocalPlayer local) local.f_108618_.f_108573_ = on;
            }
            case "sprinting" -> p.sprinting = bool(v);
            case "flying" -> {
                // Taking off leaves the ground; stopping flight lands.
                p.m_150110_().f_35935_ = bool(v);
                p.onGround = !bool(v);
            }
            case "onGround" -> p.onGround = bool(v);
            case "inWater" -> p.inWater = bool(v);
            case "climbing" -> p.climbing = bool(v);
            case "riding" -> p.vehicle = bool(v) ? new Entity() { } : null;
            case "gliding" -> {
                p.fallFlying = bool(v);
                if (p.fallFlying) {
                    p.pose = Pose.FALL_FLYING;
                    p.onGround = false;
                } else if (p.pose == Pose.FALL_FLYING) {
                    p.pose = Pose.STANDING;
                }
            }
            case "pose" -> p.pose = enumValue(Pose.class, v);
            case "health" -> p.health = number(v);
            case "hurt" -> p.f_20916_ = (int) number(v);
            case "swing" -> {
                if (v.isEmpty() || bool(v)) p.swing();
                else p.f_20911_ = false;
            }
            case "use" -> use(p, v.toLowerCase(Locale.ROOT));
            case "yaw" -> {
                // Turning turns body and head with it.
                float yaw = number(v);
                p.m_146922_(yaw);
                p.f_20883_ = yaw;
                p.f_20885_ = yaw;
            }
            case "pitch" -> p.m_146926_(number(v));
            case "headYaw" -> p.f_20885_ = number(v);
            case "y" -> {
                // The old y keeps the previous height through the next tick, so that tick sees the rise.
                p.pendingYo = p.y;
                p.f_19855_ = p.y;
                p.y = number(v);
            }
            case "mainhand" -> p.mainHand = stack(v);
            default -> throw new IllegalArgumentException("unknown property: " + prop);
        }
    }

    /** `use none|bow|eat|drink|…`: uses the main-hand item if it has that animation, else a typical item for it. */
    private static void use(Player p, String kind) {
        if (kind.equals("none")) {
            p.startUsing(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            return;
        }
        String item = switch (kind) {
            case "bow" -> "bow";
            case "eat" -> "apple";
            case "drink" -> "potion";
            case "block" -> "shield";
            case "spear" -> "trident";
            case "crossbow" -> "crossbow";
            case "spyglass" -> "spyglass";
            case "toot_horn" -> "goat_horn";
            case "brush" -> "brush";
            default -> throw new IllegalArgumentException("unknown use: " + kind + " (none|bow|eat|drink)");
        };
        ItemStack held = p.mainHand;
        ItemStack wanted = new ItemStack(item);
        if (held.m_41619_() || held.m_41780_() != wanted.m_41780_()) {
            held = wanted;
            p.mainHand = held;
        }
        p.startUsing(InteractionHand.MAIN_HAND, held);
    }

    /** `mainhand ID [charged]`; `none`, `air` or `empty` clears the hand. */
    private static ItemStack stack(String v) {
        String[] parts = v.split("\\s+");
        if (v.isEmpty() || parts[0].matches("(?i)none|air|empty")) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(parts[0]);
        stack.charged = parts.length > 1 && parts[1].equalsIgnoreCase("charged");
        return stack;
    }

    private static boolean bool(String v) {
        return switch (v.toLowerCase(Locale.ROOT)) {
            case "true", "on", "yes", "1" -> true;
            case "false", "off", "no", "0" -> false;
            default -> throw new IllegalArgumentException("not true/false: " + v);
        };
    }

    private static float number(String v) {
        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + v);
        }
    }

    private static <E extends Enum<E>> E enumValue(Class<E> type, String v) {
        try {
            return Enum.valueOf(type, v.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("unknown " + type.getSimpleName() + ": " + v);
        }
    }
}
