// Replacement for GeckoLib's JsonUtil: the Gson that reads geometry (Model) and animation (BakedAnimations) files.
package software.bernie.geckolib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.BakedAnimationsAdapter;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class JsonUtil {
    public static final Gson GEO_GSON = new GsonBuilder()
            .registerTypeAdapter(Model.class, new Model.Adapter())
            .registerTypeAdapter(BakedAnimations.class, new BakedAnimationsAdapter())
            .create();

    private JsonUtil() {
    }
}
