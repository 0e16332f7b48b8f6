// Replacement for GeckoLib's DataTickets: the data keys a renderer fills in on each AnimationState.
package software.bernie.geckolib.constant;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.object.DataTicket;
import software.bernie.geckolib.model.data.EntityModelData;

public final class DataTickets {
    /** The entity being rendered (absent when a model is drawn without an entity). */
    public static final DataTicket<Entity> ENTITY = new DataTicket<>();
    /** Head angles of the entity being rendered. */
    public static final DataTicket<EntityModelData> ENTITY_MODEL_DATA = new DataTicket<>();

    private DataTickets() {
    }
}
