// Replacement for GeckoLib's DataTicket: a typed key for the extra data carried by an AnimationState.
package software.bernie.geckolib.core.object;

public class DataTicket<D> {
}
