package com.solvovio.loader.client;

import java.util.UUID;

/**
 * State shared with the fake player shown in the model preview.
 */
public final class PreviewActor {
    /**
     * Static holder only; the private constructor prevents instances.
     */
    private PreviewActor() {}

    /** Fixed id of the preview actor. */
    public static final UUID ID = new UUID(0L, 659904L);

    /** Body facing to use for the local player while previewing, or
     *  null to use the real body yaw. */
    public static volatile Float facing = null;
}
