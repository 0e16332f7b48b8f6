package com.solvovio.loader;

import com.solvovio.loader.network.ModelNetwork;
import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * SolvovioLoader - replaces the player model with a custom geo.json/texture/animations.
 *
 * <p>Models are read from the "ailurusloader" folder in the game directory:
 * <pre>
 *   ailurusloader/
 *     models/
 *       my_model/
 *         my_model.geo.json
 *         my_model.png
 *         my_model.animation.json   (one or more)
 *         solvovio.json              (written automatically)
 * </pre>
 * Press {@code K} in-game to open the menu.</p>
 */
@Mod(SolvovioLoader.MODID)
public class SolvovioLoader {
    public static final String MODID = "ailurusloader";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Creates the folder layout first, then registers network messages. init() logs folder errors
     * instead of throwing them, so registration still runs.
     */
    public SolvovioLoader() {
        SolvovioPaths.init();
        ModelNetwork.register();
    }
}
