// Replacement for GeckoLib's raw Model: a Bedrock geometry file (format 1.12, "minecraft:geometry") as read from JSON.
package software.bernie.geckolib.loading.json.raw;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/** All numbers are as in the file: pixels and degrees, Bedrock axes. */
public record Model(List<Geometry> geometries) {

    public record Geometry(Description description, List<Bone> bones) {
    }

    /**
     * GeckoLib's geometry description also keeps the identifier and visible bounds; this stub
     * keeps only the texture size, and each side defaults to 16 when the file leaves it out.
     */
    public record Description(int textureWidth, int textureHeight) {
    }

    /**
     * GeckoLib's raw Bone also keeps fields such as inflate, mirror, locators and the bind pose;
     * this stub stores none of them, and a bone's inflate and mirror serve only as defaults for
     * its own cubes.
     */
    public record Bone(String name, String parent, double[] pivot, double[] rotation, List<Cube> cubes) {
    }

    /** {@code boxUv} is set for box UV, {@code faceUv} (face name to UV) for per-face UV. */
    public record Cube(double[] origin, double[] size, double inflate, boolean mirror, double[] pivot,
                       double[] rotation, double[] boxUv, Map<String, FaceUv> faceUv) {
    }

    public record FaceUv(double[] uv, double[] uvSize) {
    }

    /** Reads and checks the JSON; anything malformed throws a JsonParseException naming the problem. */
    public static final class Adapter implements JsonDeserializer<Model> {
        @Override
        public Model deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // The file's format_version is never read here, unlike GeckoLib's raw Model, which
            // keeps it.
            JsonObject root = object(json, "the geometry file");
            JsonElement list = root.get("minecraft:geometry");
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) {
                throw new JsonParseException("missing \"minecraft:geometry\" (format_version 1.12 expected)");
            }
            List<Geometry> geometries = new ArrayList<>();
            for (JsonElement element : list.getAsJsonArray()) geometries.add(geometry(object(element, "a geometry")));
            return new Model(geometries);
        }

        private static Geometry geometry(JsonObject json) {
            JsonObject d = json.has("description") ? object(json.get("description"), "description") : new JsonObject();
            Description description = new Description(
                    d.has("texture_width") ? (int) number(d.get("texture_width"), "texture_width") : 16,
                    d.has("texture_height") ? (int) number(d.get("texture_height"), "texture_height") : 16);
            if (description.textureWidth() <= 0 || description.textureHeight() <= 0) {
                throw new JsonParseException("texture size must be positive");
            }
            List<Bone> bones = new ArrayList<>();
            if (json.has("bones")) {
                for (JsonElement element : array(json.get("bones"), "bones")) bones.add(bone(object(element, "a bone")));
            }
            return new Geometry(description, bones);
        }

        private static Bone bone(JsonObject json) {
            if (!json.has("name") || !json.get("name").isJsonPrimitive()) {
                throw new JsonParseException("a bone has no name");
            }
            String name = json.get("name").getAsString();
            String where = "bone '" + name + "'";
            String parent = json.has("parent") && !json.get("parent").isJsonNull() ? json.get("parent").getAsString() : null;
            boolean mirror = json.has("mirror") && json.get("mirror").getAsBoolean();
            double inflate = json.has("inflate") ? number(json.get("inflate"), where + " inflate") : 0;
            List<Cube> cubes = new ArrayList<>();
            if (json.has("cubes")) {
                for (JsonElement element : array(json.get("cubes"), where + " cubes")) {
                    cubes.add(cube(object(element, "a cube of " + where), where, mirror, inflate));
                }
            }
            return new Bone(name, parent, vec3(json, "pivot", where), vec3(json, "rotation", where), cubes);
        }

        private static Cube cube(JsonObject json, String where, boolean boneMirror, double boneInflate) {
            where = "a cube of " + where;
            if (!json.has("origin") || !json.has("size")) throw new JsonParseException(where + " needs origin and size");
            double[] box = null;
            Map<String, FaceUv> faces = null;
            JsonElement uv = json.get("uv");
            if (uv == null || uv.isJsonArray()) {
                box = uv == null ? new double[2] : numbers(uv, 2, where + " uv");
            } else if (uv.isJsonObject()) {
                faces = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> e : uv.getAsJsonObject().entrySet()) {
                    JsonObject face = object(e.getValue(), where + " uv." + e.getKey());
                    if (!face.has("uv")) continue;
                    double[] size = face.has("uv_size") ? numbers(face.get("uv_size"), 2, where + " uv_size") : new double[2];
                    faces.put(e.getKey(), new FaceUv(numbers(face.get("uv"), 2, where + " uv"), size));
                }
            } else {
                throw new JsonParseException(where + ": uv must be [u, v] or per-face");
            }
            return new Cube(vec3(json, "origin", where), vec3(json, "size", where),
                    json.has("inflate") ? number(json.get("inflate"), where + " inflate") : boneInflate,
                    json.has("mirror") ? json.get("mirror").getAsBoolean() : boneMirror,
                    vec3(json, "pivot", where), vec3(json, "rotation", where), box, faces);
        }

        private static double[] vec3(JsonObject json, String key, String where) {
            return json.has(key) ? numbers(json.get(key), 3, where + " " + key) : new double[3];
        }

        private static double[] numbers(JsonElement json, int count, String what) {
            JsonArray array = array(json, what);
            if (array.size() != count) throw new JsonParseException(what + " must have " + count + " numbers");
            double[] out = new double[count];
            for (int i = 0; i < count; i++) out[i] = number(array.get(i), what);
            return out;
        }

        private static double number(JsonElement json, String what) {
            if (json == null || !json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber()) {
                throw new JsonParseException(what + " must be a number");
            }
            return json.getAsDouble();
        }

        private static JsonObject object(JsonElement json, String what) {
            if (json == null || !json.isJsonObject()) throw new JsonParseException(what + " must be an object");
            return json.getAsJsonObject();
        }

        private static JsonArray array(JsonElement json, String what) {
            if (json == null || !json.isJsonArray()) throw new JsonParseException(what + " must be an array");
            return json.getAsJsonArray();
        }
    }
}
