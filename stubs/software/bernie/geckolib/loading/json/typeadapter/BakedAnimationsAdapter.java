// Replacement for GeckoLib's BakedAnimationsAdapter: reads a Bedrock "animations" object into baked animations.
package software.bernie.geckolib.loading.json.typeadapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.eliotlash.mclib.math.IValue;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.EasingType;
import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.keyframe.Keyframe;
import software.bernie.geckolib.core.keyframe.KeyframeStack;
import software.bernie.geckolib.core.keyframe.event.data.CustomInstructionKeyframeData;
import software.bernie.geckolib.core.keyframe.event.data.ParticleKeyframeData;
import software.bernie.geckolib.core.keyframe.event.data.SoundKeyframeData;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Times in the file are seconds and become ticks (x20). Rotations are degrees in the file and become
 * radians with X and Y negated; positions (pixels) and scales are kept as they are. A value that is a
 * Molang expression rather than a number reads as 0. Of the event keyframes only sounds are read; the
 * particle and instruction keyframes stay empty.
 */
public final class BakedAnimationsAdapter implements JsonDeserializer<BakedAnimations> {
    private static final double RAD = Math.PI / 180;
    private static final double[] ROTATION = {-RAD, -RAD, RAD};
    private static final double[] PLAIN = {1, 1, 1};

    /** One key of a channel: the value arriving at the key (pre) and leaving it (post). */
    private record Key(double tick, double[] pre, double[] post, EasingType easing) {
    }

    @Override
    public BakedAnimations deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        Map<String, Animation> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : object(json, "animations").entrySet()) {
            out.put(e.getKey(), animation(e.getKey(), object(e.getValue(), "animation '" + e.getKey() + "'")));
        }
        return new BakedAnimations(out);
    }

    private static Animation animation(String name, JsonObject json) {
        List<BoneAnimation> bones = new ArrayList<>();
        double lastTick = 0;
        if (json.has("bones")) {
            for (Map.Entry<String, JsonElement> e : object(json.get("bones"), "bones of " + name).entrySet()) {
                JsonObject bone = object(e.getValue(), "bone '" + e.getKey() + "' of " + name);
                List<Key> rotation = keys(bone.get("rotation"));
                List<Key> position = keys(bone.get("position"));
                List<Key> scale = keys(bone.get("scale"));
                for (List<Key> keys : List.of(rotation, position, scale)) {
                    if (!keys.isEmpty()) lastTick = Math.max(lastTick, keys.get(keys.size() - 1).tick());
                }
                bones.add(new BoneAnimation(e.getKey(), stack(rotation, ROTATION), stack(position, PLAIN),
                        stack(scale, PLAIN)));
            }
        }
        double length = json.has("animation_length") ? number(json.get("animation_length")) * 20 : lastTick;

        List<SoundKeyframeData> sounds = new ArrayList<>();
        for (Map.Entry<Double, JsonObject> e : timed(json.get("sound_effects"), "sound_effects")) {
            sounds.add(new SoundKeyframeData(e.getKey(), text(e.getValue().get("effect"))));
        }
        sounds.sort(Comparator.comparingDouble(SoundKeyframeData::getStartTick));
        // GeckoLib also fills the particle keyframes from "particle_effects" and the custom
        // instruction keyframes from "timeline"; this stub always passes empty arrays for both.
        return new Animation(name, length, loopType(json.get("loop")), bones.toArray(new BoneAnimation[0]),
                new Animation.Keyframes(sounds.toArray(new SoundKeyframeData[0]), new ParticleKeyframeData[0],
                        new CustomInstructionKeyframeData[0]));
    }

    /** {@code true} loops, {@code "hold_on_last_frame"} holds; anything else plays once. */
    private static Animation.LoopType loopType(JsonElement json) {
        if (json == null || !json.isJsonPrimitive()) return Animation.LoopType.PLAY_ONCE;
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean() ? Animation.LoopType.LOOP : Animation.LoopType.PLAY_ONCE;
        return switch (p.getAsString()) {
            case "true" -> Animation.LoopType.LOOP;
            case "hold_on_last_frame" -> Animation.LoopType.HOLD_ON_LAST_FRAME;
            default -> Animation.LoopType.PLAY_ONCE;
        };
    }

    /** A channel: a single value (a key at tick 0) or a map from time to value, sorted by time. */
    private static List<Key> keys(JsonElement json) {
        if (json == null || json.isJsonNull()) return List.of();
        if (json.isJsonObject() && !isValueObject(json.getAsJsonObject())) {
            List<Key> keys = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                keys.add(key(time(e.getKey()), e.getValue()));
            }
            keys.sort(Comparator.comparingDouble(Key::tick));
            return keys;
        }
        return List.of(key(0, json));
    }

    private static boolean isValueObject(JsonObject json) {
        return json.has("vector") || json.has("pre") || json.has("post");
    }

    private static Key key(double tick, JsonElement json) {
        if (!json.isJsonObject()) {
            double[] value = vector(json);
            return new Key(tick, value, value, EasingType.LINEAR);
        }
        JsonObject o = json.getAsJsonObject();
        EasingType easing = EasingType.LINEAR;
        if (o.has("easing")) easing = EasingType.fromName(o.get("easing").getAsString());
        if (o.has("lerp_mode")) easing = EasingType.fromName(o.get("lerp_mode").getAsString());
        if (o.has("vector")) {
            double[] value = vector(o.get("vector"));
            return new Key(tick, value, value, easing);
        }
        if (!o.has("pre") && !o.has("post")) throw new JsonParseException("a keyframe has no value: " + json);
        double[] pre = vector(o.has("pre") ? o.get("pre") : o.get("post"));
        double[] post = o.has("post") ? vector(o.get("post")) : pre;
        return new Key(tick, pre, post, easing);
    }

    /** {@code [x, y, z]}, {@code [v]}, a single value for all axes, or {@code {"vector": …}}. */
    private static double[] vector(JsonElement json) {
        if (json.isJsonObject() && json.getAsJsonObject().has("vector")) return vector(json.getAsJsonObject().get("vector"));
        if (json.isJsonArray()) {
            JsonArray a = json.getAsJsonArray();
            if (a.size() == 1) return vector(a.get(0));
            if (a.size() != 3) throw new JsonParseException("a keyframe value needs 3 numbers: " + json);
            return new double[]{value(a.get(0)), value(a.get(1)), value(a.get(2))};
        }
        double v = value(json);
        return new double[]{v, v, v};
    }

    /** A number, or a string holding one; any other Molang expression reads as 0. */
    private static double value(JsonElement json) {
        if (!json.isJsonPrimitive()) throw new JsonParseException("a keyframe value must be a number: " + json);
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isNumber()) return p.getAsDouble();
        // A string that does not parse as a plain number becomes a fixed 0 here, while GeckoLib
        // parses such Molang expressions and evaluates them as the animation plays.
        try {
            double v = Double.parseDouble(p.getAsString().trim());
            return Double.isFinite(v) ? v : 0;
        } catch (NumberFormatException notANumber) {
            return 0;
        }
    }

    /** Keyframe i runs from the previous key (its "post" value) to key i (its "pre" value). */
    private static KeyframeStack<Keyframe<IValue>> stack(List<Key> keys, double[] factor) {
        List<List<Keyframe<IValue>>> axes = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        double previousTick = 0;
        for (int i = 0; i < keys.size(); i++) {
            Key key = keys.get(i);
            double[] start = i == 0 ? key.pre() : keys.get(i - 1).post();
            for (int a = 0; a < 3; a++) {
                axes.get(a).add(new Keyframe<>(key.tick() - previousTick, constant(start[a] * factor[a]),
                        constant(key.pre()[a] * factor[a]), key.easing()));
            }
            previousTick = key.tick();
        }
        return new KeyframeStack<>(axes.get(0), axes.get(1), axes.get(2));
    }

    private static IValue constant(double value) {
        return () -> value;
    }

    /** Entries of a time map ({@code {"0.5": {…}}} or {@code {"0.5": [{…}, …]}}), as (tick, object). */
    private static List<Map.Entry<Double, JsonObject>> timed(JsonElement json, String what) {
        List<Map.Entry<Double, JsonObject>> out = new ArrayList<>();
        if (json == null || json.isJsonNull()) return out;
        for (Map.Entry<String, JsonElement> e : object(json, what).entrySet()) {
            JsonElement value = e.getValue();
            for (JsonElement one : value.isJsonArray() ? value.getAsJsonArray().asList() : List.of(value)) {
                out.add(Map.entry(time(e.getKey()), object(one, what + " at " + e.getKey())));
            }
        }
        return out;
    }

    /** A time key in seconds, as ticks. */
    private static double time(String seconds) {
        try {
            return Double.parseDouble(seconds.trim()) * 20;
        } catch (NumberFormatException e) {
            throw new JsonParseException("bad keyframe time '" + seconds + "'");
        }
    }

    private static double number(JsonElement json) {
        try {
            return json.getAsDouble();
        } catch (RuntimeException e) {
            throw new JsonParseException("expected a number: " + json);
        }
    }

    private static String text(JsonElement json) {
        return json == null || json.isJsonNull() ? "" : json.getAsString();
    }

    private static JsonObject object(JsonElement json, String what) {
        if (json == null || !json.isJsonObject()) throw new JsonParseException(what + " must be an object");
        return json.getAsJsonObject();
    }
}
