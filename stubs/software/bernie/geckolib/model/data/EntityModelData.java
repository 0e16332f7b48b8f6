// Replacement for GeckoLib's EntityModelData: head angles (degrees) and flags of the entity being rendered.
package software.bernie.geckolib.model.data;

public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {
}
