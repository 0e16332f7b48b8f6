// Replacement for GeckoLib's BlockAndItemGeoLayer: draws the item or block a bone holds (the host prints the draw).
package software.bernie.geckolib.renderer.layer;

import java.util.function.BiFunction;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;

public class BlockAndItemGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    protected final BiFunction<GeoBone, T, ItemStack> stackForBone;
    protected final BiFunction<GeoBone, T, BlockState> blockForBone;

    public BlockAndItemGeoLayer(GeoRenderer<T> renderer, BiFunction<GeoBone, T, ItemStack> stackForBone,
                                BiFunction<GeoBone, T, BlockState> blockForBone) {
        super(renderer);
        this.stackForBone = stackForBone;
        this.blockForBone = blockForBone;
    }

    /**
     * There is no item renderer on the host: a held item or block is printed as {@code [draw] NAME item ITEM on BONE},
     * in printed frames only (the host's unprinted frames set {@link Font#quiet}).
     */
    @Override
    public void renderForBone(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                              MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                              int packedLight, int packedOverlay) {
        if (Font.quiet) return;
        ItemStack stack = stackForBone.apply(bone, animatable);
        if (stack != null && !stack.m_41619_()) {
            System.out.println("[draw] " + holderName() + " item " + stack + " on " + bone.getName());
        }
        BlockState block = blockForBone.apply(bone, animatable);
        if (block != null) System.out.println("[draw] " + holderName() + " block " + block + " on " + bone.getName());
    }

    private String holderName() {
        Entity entity = renderer instanceof GeoReplacedEntityRenderer<?, ?> replaced ? replaced.getCurrentEntity() : null;
        if (entity instanceof Player player) return player.m_36316_().getName();
        return entity == null ? "model" : entity.getClass().getSimpleName();
    }
}
