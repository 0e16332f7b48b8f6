// Stand-in for Minecraft's Entity: plain position, rotation and state flags the host sets, ticked by the host.
package net.minecraft.world.entity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.EventBus;

public abstract class Entity {
    /** The standing eye height the size event starts from. */
    private static final float STANDING_EYE_HEIGHT = 1.62f;
    private static int nextId = 1;

    private final int id = nextId++;
    protected UUID uuid = UUID.nameUUIDFromBytes(("Entity:" + id).getBytes(StandardCharsets.UTF_8));

    /** Host: position and its value at the start of the tick. */
    public double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    public int f_19797_;

    /** Host: state flags set by the `set` command. */
    public boolean onGround = true, inWater, sprinting, spectator, invisible;
    public Pose pose = Pose.STANDING;
    /** Host: what this entity rides, or null. */
    public Entity vehicle;
    /** Host: the eye height the last size event gave. */
    public float eyeHeight = STANDING_EYE_HEIGHT;
    /** Host: the y the next tick keeps as the old y (set by `set y`, so that tick still sees the rise). */
    public Double pendingYo;

    /** Host: one game tick. The old values take the current ones first, as the game does. */
    public void m_8119_() {
        f_19854_ = x;
        f_19855_ = pendingYo != null ? pendingYo : y;
        f_19856_ = z;
        pendingYo = null;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public int m_19879_() {
        return id;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** Bounding box height by pose (standing 1.8). */
    public float m_20206_() {
        return switch (pose) {
            case CROUCHING -> 1.5f;
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.6f;
            case SLEEPING, DYING -> 0.2f;
            default -> 1.8f;
        };
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yaw) {
        this.yRot = yaw;
    }

    public void m_146926_(float pitch) {
        this.xRot = pitch;
    }

    public Pose m_20089_() {
        return pose;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public boolean m_20069_() {
        return inWater;
    }

    public boolean m_6047_() {
        return pose == Pose.CROUCHING;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    /** Forge's IForgeEntity default: riders of this entity sit. */
    public boolean shouldRiderSit() {
        return true;
    }

    public boolean m_5833_() {
        return spectator;
    }

    public boolean m_20145_() {
        return invisible;
    }

    /** refreshDimensions: fires Forge's size event and applies the eye height it ends with. */
    public void m_6210_() {
        EntityEvent.Size event = EventBus.FORGE.post(new EntityEvent.Size(this, STANDING_EYE_HEIGHT));
        eyeHeight = event.getNewEyeHeight();
        if (eyeHeight != STANDING_EYE_HEIGHT) {
            String h = new BigDecimal(eyeHeight).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            System.out.println("[eye height] " + h);
        }
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
