// Stand-in for Minecraft's LivingEntity: body/head yaw, health, hurt, swing, held and used items, walk animation.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    /** Ticks a swing (attack animation) lasts. */
    private static final int SWING_TICKS = 6;

    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public boolean f_20911_;
    public int f_20916_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    /** Host: state the `set` command drives. */
    public boolean moving, fallFlying, climbing;
    public float health = 20.0f;
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public ItemStack mainHand = ItemStack.f_41583_;
    public ItemStack offHand = ItemStack.f_41583_;

    private int swingTime;
    private float attackAnim, attackAnimO;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand useHand = InteractionHand.MAIN_HAND;
    private int useRemaining;

    @Override
    public void m_8119_() {
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        f_267362_.update(moving ? 1.0f : 0.0f, 0.4f);
        if (moving) step();
        attackAnimO = attackAnim;
        if (f_20911_ && ++swingTime >= SWING_TICKS) {
            swingTime = 0;
            f_20911_ = false;
        }
        attackAnim = swingTime / (float) SWING_TICKS;
        if (useRemaining > 0 && --useRemaining == 0) useItem = ItemStack.f_41583_;
    }

    /** One tick of horizontal motion along the facing, at roughly vanilla's walk/sprint/sneak/fly speeds. */
    private void step() {
        double speed = flyingNow() ? 0.55 : 0.2158;
        if (m_20142_()) speed *= flyingNow() ? 2.0 : 1.3;
        if (m_6047_()) speed *= 0.3;
        double yaw = Math.toRadians(m_146908_());
        x += -Math.sin(yaw) * speed;
        z += Math.cos(yaw) * speed;
    }

    /** Creative flight (players only). */
    protected boolean flyingNow() {
        return false;
    }

    /** Host: starts a swing of the main arm (restarts one under way). */
    public void swing() {
        f_20911_ = true;
        swingTime = 0;
    }

    /** Host: starts using the stack in a hand for its full duration; an empty stack stops using. */
    public void startUsing(InteractionHand hand, ItemStack stack) {
        useHand = hand;
        useItem = stack;
        useRemaining = stack.m_41619_() ? 0 : stack.m_41779_();
        if (useRemaining == 0) useItem = ItemStack.f_41583_;
    }

    public float m_21324_(float partialTick) {
        float delta = attackAnim - attackAnimO;
        if (delta < 0) delta += 1.0f;
        return attackAnimO + delta * partialTick;
    }

    public float m_21223_() {
        return health;
    }

    public boolean m_21255_() {
        return fallFlying;
    }

    public boolean m_6147_() {
        return climbing;
    }

    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    public int m_21212_() {
        return useRemaining;
    }

    public InteractionHand m_7655_() {
        return useHand;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public ItemStack m_21206_() {
        return offHand;
    }

    public HumanoidArm m_5737_() {
        return mainArm;
    }

    /** Swim amount: 1 in the swimming pose, else 0. */
    public float m_20998_(float partialTick) {
        return pose == Pose.SWIMMING ? 1.0f : 0.0f;
    }
}
