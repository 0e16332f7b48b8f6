// Stand-in for Minecraft's WalkAnimationState: limb swing position and amount, advanced once per host tick.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** Host: one tick; the speed eases toward the target by the factor, then the position advances by it. */
    public void update(float targetSpeed, float factor) {
        speedOld = speed;
        speed += (targetSpeed - speed) * factor;
        if (Math.abs(speed) < 1.0e-4f && targetSpeed == 0) speed = 0;
        position += speed;
    }

    /** Limb swing at the partial tick. */
    public float m_267590_(float partialTick) {
        return position - speed * (1.0f - partialTick);
    }

    /** Limb swing amount at the partial tick. */
    public float m_267711_(float partialTick) {
        return speedOld + (speed - speedOld) * partialTick;
    }
}
