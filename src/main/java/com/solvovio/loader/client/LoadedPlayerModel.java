/*
 * Loads a player model from a folder or a packed bundle: it bakes the GeckoLib geometry, merges
 * the animation files, registers the textures and reads the settings. Both entry points gather the
 * raw files into a ModelBundle.ModelFiles and hand them to build. build parses everything,
 * sanitizes the settings, constructs the instance and then injects the configured sound keyframes.
 * The raw files are kept so toBundle can repack them with the current settings, and folder models
 * can write their settings back to solvovio.json. Renderers are created lazily and cached, and
 * close releases the registered textures.
 */
package com.solvovio.loader.client;

import com.solvovio.loader.SolvovioLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.keyframe.event.data.SoundKeyframeData;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;
import software.bernie.geckolib.util.JsonUtil;

/** A modelo jogador pronta a usar. */
public final class LoadedPlayerModel {
	/**
	 * Pretty printing keeps solvovio.json readable. The same text goes into bundles.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Shared by geoId and every registered texture, so two models with the same id, or ids that
	 * sanitize alike, still get distinct resource locations.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();

	// Limite para texturas vindas de bundles.
	private static final int MAX_REMOTE_TEXTURE = 4096;

	/** Osso com a profundidade na hierarquia. */
	public record BoneEntry(String name, int depth) {}

	/**
	 * The folder name for disk models, or the id the caller passed for bundles; it is sanitized
	 * before use in resource paths.
	 */
	public final String id;
	/** Pasta de origem; {@code null} quando a modelo veio de um bundle. */
	public final Path dir;
	/**
	 * Already sanitized by build, so its maps and lists are non-null. autoAssign and the slot
	 * migration change it in place, and save or toBundle serialize whatever it holds at that
	 * moment.
	 */
	public final PlayerModelConfig config;
	/**
	 * Built after the base texture is registered, so the counter has already advanced. For the
	 * first model ever, "My Fox" with no glow map, the texture takes 1 and this becomes
	 * "player/my_fox_2".
	 */
	public final ResourceLocation geoId;
	public final ResourceLocation texture;
	/**
	 * Assigned by build after construction, and only when the glow texture registers; otherwise it
	 * stays null.
	 */
	public ResourceLocation emissive;
	public final BakedGeoModel baked;
	/** Animações como foram lidas, sem os sons extra. */
	private final Map<String, Animation> pristine = new LinkedHashMap<>();

	/** Prefixo dos keyframes de som injetados pela configuração. */
	public static final String SOUND_MARK = "@A|";

	/** Animações em uso, já com os sons da configuração. */
	public final Map<String, Animation> animations;
	/**
	 * Depth-first, each parent before its children, and immutable.
	 */
	public final List<BoneEntry> bones;
	/**
	 * Sorted case-insensitively, so autoAssign picks the alphabetically first matching name.
	 */
	public final List<String> animationNames;
	/** Arquivos originais, reempacotados em {@link #toBundle()}. */
	private final ModelBundle.ModelFiles files;

	/**
	 * Both caches keep the context from their first call; later contexts are ignored.
	 */
	private SolvovioPlayerRenderer renderer;
	private PreviewRenderer preview;

	/** Total de cubos da geometria. */
	public final int cubeCount;
	public int bundleBytes;

	/** Ossos reconhecidos para o movimento vanilla, ou {@code null}. */
	public final VanillaMotion.Bones vanillaBones;

	/**
	 * Reinjeta os sons da configuração a partir das animações originais, para
	 * que chamadas repetidas não empilhem sons.
	 */
	public void applySoundFrames() {
		// The snapshot is taken only on the first call. build calls this right after construction,
		// so pristine never contains injected sounds.
		if (pristine.isEmpty()) pristine.putAll(animations);
		for (Map.Entry<String, Animation> e : pristine.entrySet()) {
			List<PlayerModelConfig.SoundFrame> frames = config.animationSounds.get(e.getKey());
			Animation original = e.getValue();
			// When a configured list is removed or emptied, the original is restored, undoing any
			// earlier injection.
			if (frames == null || frames.isEmpty()) {
				animations.put(e.getKey(), original);
				continue;
			}
			Animation.Keyframes old = original.keyFrames();
			// The file's own sound keyframes are kept, and the configured ones are appended after
			// them.
			List<SoundKeyframeData> sounds = new ArrayList<>(Arrays.asList(old.sounds()));
			for (PlayerModelConfig.SoundFrame frame : frames) {
				// Frames are skipped when sanitize blanked a malformed sound id or when the tick
				// lies past the animation's length; a tick equal to the length is kept.
				if (frame.sound.isEmpty() || frame.tick > original.length()) continue;
				// Fields are joined after SOUND_MARK. For example, sound "a:b", bone "head",
				// volume 1.0 and pitch 1.0 give "@A|a:b|head|1.0|1.0".
				sounds.add(new SoundKeyframeData(Double.valueOf(frame.tick),
						SOUND_MARK + frame.sound + "|" + frame.bone + "|" + frame.volume + "|" + frame.pitch));
			}
			// Only the sound keyframes are replaced; the particle and custom instruction arrays
			// are reused as they are.
			Animation.Keyframes keyframes = new Animation.Keyframes(
					sounds.toArray(new SoundKeyframeData[0]), old.particles(), old.customInstructions());
			// A new Animation is built instead of editing the old one, so the instance held in
			// pristine stays untouched for later calls.
			animations.put(e.getKey(), new Animation(original.name(), original.length(),
					original.loopType(), original.boneAnimations(), keyframes));
		}
	}

	/** A preview é criada sob demanda, com o contexto do render de entidades. */
	public PreviewRenderer preview(EntityRendererProvider.Context context) {
		// The preview wraps the cached main renderer, so both share one renderer instance.
		if (preview == null) preview = new PreviewRenderer(renderer(context), this);
		return preview;
	}

	private LoadedPlayerModel(String id, Path dir, PlayerModelConfig config, ModelBundle.ModelFiles files,
			ResourceLocation texture, BakedGeoModel baked, Map<String, Animation> animations) {
		this.id = id;
		this.dir = dir;
		this.config = config;
		this.files = files;
		this.geoId = new ResourceLocation("ailurusloader", "player/" + sanitize(id) + "_" + COUNTER.incrementAndGet());
		this.texture = texture;
		this.baked = baked;
		this.animations = animations;

		// Top-level bones start at depth 0, and each child is one deeper than its parent.
		List<BoneEntry> list = new ArrayList<>();
		for (var bone : baked.topLevelBones()) collect(bone, 0, list);
		this.bones = List.copyOf(list);

		int cubes = 0;
		for (var top : baked.topLevelBones()) cubes += countCubes(top);
		this.cubeCount = cubes;
		// Bone names are passed in the same pre-order as bones.
		this.vanillaBones = VanillaMotion.Bones.find(
				list.stream().map(BoneEntry::name).toList());

		// The keys present at construction. applySoundFrames only replaces values, so the list
		// stays accurate.
		this.animationNames = animations.keySet().stream()
				.sorted(String.CASE_INSENSITIVE_ORDER).toList();
	}

	private static void collect(GeoBone bone, int depth, List<BoneEntry> out) {
		out.add(new BoneEntry(bone.getName(), depth));
		for (var child : bone.getChildBones()) collect(child, depth + 1, out);
	}

	/** Carrega a partir de uma pasta do disco, e pode gravar a configuração. */
	public static LoadedPlayerModel load(Path dir) throws IOException {
		// The folder name doubles as the model id.
		String id = dir.getFileName().toString();
		Path geoFile = findGeo(dir);
		if (geoFile == null) throw new IOException("No .geo.json file in " + id);
		Path textureFile = findTexture(dir, geoFile);
		if (textureFile == null) throw new IOException("No .png texture in " + id);

		List<String> anims = new ArrayList<>();
		// Files are read in name order. In build, a later file's animation overrides an earlier
		// one with the same name.
		for (Path file : findAnimationFiles(dir)) {
			anims.add(Files.readString(file, StandardCharsets.UTF_8));
		}

		Path configFile = dir.resolve("solvovio.json");
		// A null here makes build treat the model as fresh.
		String configJson = Files.exists(configFile)
				? Files.readString(configFile, StandardCharsets.UTF_8) : null;

		Path emissiveFile = findEmissive(dir, textureFile);
		ModelBundle.ModelFiles files = new ModelBundle.ModelFiles(
				Files.readString(geoFile, StandardCharsets.UTF_8),
				Files.readAllBytes(textureFile),
				anims,
				configJson,
				emissiveFile == null ? null : Files.readAllBytes(emissiveFile));

		// Disk files are not size-limited, so untrusted is false.
		return build(id, dir, files, false);
	}

	/** Carrega a partir de um bundle (nunca grava no disco). */
	public static LoadedPlayerModel fromBundle(String id, byte[] bundle) throws IOException {
		// With dir null, save does nothing, and both the migration and autoAssign are skipped.
		// Textures are size-checked.
		return build(id, null, ModelBundle.unpack(bundle), true);
	}

	private static LoadedPlayerModel build(String id, Path dir, ModelBundle.ModelFiles files, boolean untrusted)
			throws IOException {
		BakedGeoModel baked;
		// GeckoLib parse failures surface as runtime exceptions. They are wrapped so callers
		// handle a single IOException type.
		try {
			Model raw = JsonUtil.GEO_GSON.fromJson(files.geoJson(), Model.class);
			GeometryTree tree = GeometryTree.fromModel(raw);
			baked = BakedModelFactory.DEFAULT_FACTORY.constructGeoModel(tree);
		} catch (RuntimeException exception) {
			throw new IOException("Could not read the geometry: " + exception.getMessage(), exception);
		}

		Map<String, Animation> animations = new LinkedHashMap<>();
		// Each file is parsed on its own. A broken file is logged and skipped while the rest still
		// load. A file with no "animations" object adds nothing.
		for (String json : files.animJsons()) {
			try {
				JsonElement anims = JsonParser.parseString(json)
						.getAsJsonObject().get("animations");
				if (anims != null && anims.isJsonObject()) {
					BakedAnimations parsed = JsonUtil.GEO_GSON
							.fromJson(anims.getAsJsonObject(), BakedAnimations.class);
					animations.putAll(parsed.animations());
				}
			} catch (RuntimeException exception) {
				SolvovioLoader.LOGGER.error("Skipping an animation file of {}", id, exception);
			}
		}

		// A failure here propagates and aborts the whole load. The emissive texture below only
		// warns instead.
		ResourceLocation texture = registerTexture(id, files.png(), untrusted);

		PlayerModelConfig config = null;
		if (files.configJson() != null) {
			try {
				config = GSON.fromJson(files.configJson(), PlayerModelConfig.class);
			} catch (RuntimeException exception) {
				// A settings file that fails to parse is logged, and the defaults are used.
				SolvovioLoader.LOGGER.error("Could not read the settings of {}, starting from defaults", id, exception);
			}
		}
		// Fresh means there was no solvovio.json or it failed to parse. For a folder, an unreadable
		// file is then replaced on disk by the defaults, with auto-assigned slots.
		boolean fresh = config == null;
		if (config == null) config = new PlayerModelConfig();
		// Must run before construction: the constructor and applySoundFrames read maps that
		// sanitize guarantees are non-null.
		sanitize(config);

		LoadedPlayerModel model = new LoadedPlayerModel(id, dir, config, files, texture, baked, animations);

		// Runs after sanitize, so malformed sound ids are already blank and get skipped.
		model.applySoundFrames();
		if (files.emissivePng() != null) {
			try {
				model.emissive = registerTexture(id + "_glow", files.emissivePng(), untrusted);
			} catch (IOException | RuntimeException exception) {
				SolvovioLoader.LOGGER.warn("Ignoring the emissive texture of {}: {}", id, exception.getMessage());
			}
		}
		// Only folder models migrate, because the migration may save to disk.
		if (dir != null) model.migrateSlotIntros();
		if (fresh && dir != null) {
			model.autoAssign();
			// Writes the defaults plus the auto-assigned slots, replacing any unreadable file.
			model.save();
		}
		return model;
	}

	/** Preenche os slots vazios com a primeira animação de nome parecido. */
	public void autoAssign() {
		for (AnimSlot slot : AnimSlot.values()) {
			// Existing assignments are kept, even ones naming an animation the model lacks.
			if (config.animations.containsKey(slot.id)) continue;
			for (String name : animationNames) {
				// Only the first matching name per slot is used.
				if (slot.looksLike(name)) {
					config.animations.put(slot.id, name);
					break;
				}
			}
		}
	}

	/** Grava a configuração atual (sem efeito para bundles). */
	public void save() {
		// Bundle models have no folder, so there is nothing to write.
		if (dir == null) return;
		try {
			Files.writeString(dir.resolve("solvovio.json"), GSON.toJson(config), StandardCharsets.UTF_8);
		} catch (IOException exception) {
			// Write failures are logged, not thrown; the in-memory settings stay as they are.
			SolvovioLoader.LOGGER.error("Could not save settings for {}", id, exception);
		}
	}

	/** Empacota os arquivos com a configuração atual. */
	public byte[] toBundle() throws IOException {
		// Packs the current settings JSON, not the configJson that was originally loaded.
		return ModelBundle.pack(files, GSON.toJson(config));
	}

	/** Renderer Geckolib, criado sob demanda com o contexto do jogo. */
	public SolvovioPlayerRenderer renderer(EntityRendererProvider.Context context) {
		if (renderer == null) renderer = new SolvovioPlayerRenderer(context, this);
		return renderer;
	}

	private static int countCubes(GeoBone bone) {
		// Counts this bone's cubes plus, recursively, those of all its descendants.
		int n = bone.getCubes().size();
		for (var child : bone.getChildBones()) n += countCubes(child);
		return n;
	}

	/** Movimento vanilla só quando ativado, com os ossos reconhecidos e
	 *  nenhum slot de pose (não sobreposto) atribuído. */
	public boolean usesVanillaMotion() {
		// Any non-overlay slot assigned to an animation that exists disables vanilla motion.
		// Overlay slots never block it.
		if (!config.vanillaMotion || vanillaBones == null) return false;
		for (AnimSlot slot : AnimSlot.values())
			if (!slot.isOverlay() && assigned(slot) != null) return false;
		return true;
	}

	/** Passa intros/outros antigos, guardados por slot, para o nome da animação. */
	private void migrateSlotIntros() {
		boolean changed = false;
		// Each old entry is moved to the name of the animation its slot currently points at.
		// putIfAbsent keeps an intro already set by name. Entries whose slot has no animation are
		// dropped.
		for (var e : new ArrayList<>(config.animationStarts.entrySet())) {
			String main = oldSlotAnimation(e.getKey());
			if (main != null) config.animationIntros.putIfAbsent(main, e.getValue());
			// Set for every old entry, including dropped ones, so the emptied maps are saved.
			changed = true;
		}
		for (var e : new ArrayList<>(config.animationEnds.entrySet())) {
			String main = oldSlotAnimation(e.getKey());
			if (main != null) config.animationOutros.putIfAbsent(main, e.getValue());
			changed = true;
		}
		// Once these maps are saved empty, later loads find nothing to migrate.
		config.animationStarts.clear();
		config.animationEnds.clear();
		if (changed) save();
	}

	/** The animation assigned to an old slot key; the old use_item slot is looked up as eat, the name sanitize moved it to. */
	private String oldSlotAnimation(String slot) {
		// sanitize has already moved use_item to eat, so the old key has to be translated before
		// the lookup.
		return config.animations.get(slot.equals("use_item") ? "eat" : slot);
	}

	public boolean has(String animation) {
		// Rejects null, empty, and names the model does not contain.
		return animation != null && !animation.isEmpty() && animations.containsKey(animation);
	}

	/** Emote pelo nome, ou nulo. */
	public PlayerModelConfig.Emote emote(String name) {
		// An exact, case-sensitive match; among duplicates, the first one wins.
		for (var emote : config.emotes) if (emote.name.equals(name)) return emote;
		return null;
	}

	public double lengthTicks(String animation) {
		// Unknown names give 0 instead of failing.
		return has(animation) ? animations.get(animation).length() : 0;
	}

	/** Animação escolhida para um slot, se existir mesmo na modelo. */
	public String assigned(AnimSlot slot) {
		String name = config.animations.get(slot.id);
		// A dangling assignment, whose name is missing from the model, counts as unassigned.
		return name != null && animations.containsKey(name) ? name : null;
	}

	/** Animação de um slot, caindo pelos fallbacks. */
	public String resolve(AnimSlot slot) {
		// Fallbacks are tried in their order; the first one assigned to an existing animation
		// wins.
		String name = assigned(slot);
		if (name != null) return name;
		for (AnimSlot fallback : slot.fallbacks()) {
			name = assigned(fallback);
			if (name != null) return name;
		}
		return null;
	}

	public boolean hasBone(String name) {
		for (BoneEntry bone : bones) if (bone.name().equals(name)) return true;
		return false;
	}

	public void close() {
		// Releases the textures that registerTexture registered with the texture manager.
		Minecraft.m_91087_().m_91097_().m_118513_(texture);
		if (emissive != null) Minecraft.m_91087_().m_91097_().m_118513_(emissive);
	}

	private static void sanitize(PlayerModelConfig config) {
		// Each numeric field goes through the same helper with its lower and upper bound. Here
		// scale stays within 0.25 and 3.0.
		config.scale = Mth.m_14036_(config.scale, 0.25f, 3.0f);
		// Keeps only the lowest three bits; 13 becomes 5.
		config.contentWarnings = config.contentWarnings & 7;
		// Bone names are cut to 64 characters, and null becomes empty.
		config.headBone = config.headBone == null ? "" : cut(config.headBone);
		config.mainHandBone = config.mainHandBone == null ? "" : cut(config.mainHandBone);
		config.offHandBone = config.offHandBone == null ? "" : cut(config.offHandBone);

		// Config antiga pode vir sem alguns mapas.
		if (config.animations == null) config.animations = new LinkedHashMap<>();
		if (config.physics == null) config.physics = new LinkedHashMap<>();
		// Null values are removed so a present key never maps to null.
		config.animations.values().removeIf(value -> value == null);
		// Migra o slot antigo `use_item` para `eat`.
		String oldUse = config.animations.remove("use_item");
		// An existing eat assignment wins. For example, {use_item: "drink", eat: "chew"} becomes
		// {eat: "chew"}.
		if (oldUse != null) config.animations.putIfAbsent("eat", oldUse);
		config.physics.values().removeIf(value -> value == null);
		if (config.animationIntros == null) config.animationIntros = new LinkedHashMap<>();
		if (config.animationOutros == null) config.animationOutros = new LinkedHashMap<>();
		config.animationIntros.values().removeIf(value -> value == null);
		config.animationOutros.values().removeIf(value -> value == null);
		// The old per-slot maps are still normalized because migrateSlotIntros reads them.
		if (config.animationStarts == null) config.animationStarts = new LinkedHashMap<>();
		if (config.animationEnds == null) config.animationEnds = new LinkedHashMap<>();
		config.animationStarts.values().removeIf(value -> value == null);
		config.animationEnds.values().removeIf(value -> value == null);

		// Config sem o campo ganha o padrão.
		if (config.chatText == null) config.chatText = new PlayerModelConfig.ChatText();
		var ct = config.chatText;
		// An invalid color falls back to the default, and " d5e7eb " becomes "#D5E7EB".
		ct.textColor = hexOr(ct.textColor, "#D5E7EB");
		ct.gradientColor = hexOr(ct.gradientColor, "#FF8FD0");
		// Empty means no outline, and an invalid value also becomes empty.
		ct.outlineColor = ct.outlineColor == null || ct.outlineColor.isEmpty() ? "" : hexOr(ct.outlineColor, "");
		ct.bone = ct.bone == null ? "" : cut(ct.bone);
		if (ct.reveal == null) ct.reveal = PlayerModelConfig.ChatText.Reveal.CENTER;
		ct.gradientSpeed = Mth.m_14036_(ct.gradientSpeed, 0.0f, 10.0f);
		ct.scale = Mth.m_14036_(ct.scale, 0.3f, 3.0f);
		ct.heightOffset = Mth.m_14036_(ct.heightOffset, -2.0f, 4.0f);
		ct.lettersPerSecond = Mth.m_14036_(ct.lettersPerSecond, 2.0f, 100.0f);
		ct.staySeconds = Mth.m_14036_(ct.staySeconds, 0.0f, 30.0f);
		ct.bob = Mth.m_14036_(ct.bob, 0.0f, 3.0f);
		ct.wrap = Mth.m_14045_(ct.wrap, 10, 80);

		// Som: id bem-formado de até 100 caracteres, ou nada.
		ct.sound = ct.sound == null ? "" : ct.sound.trim();
		// && binds tighter than ||, so the sound is cleared when it is over 100 characters, or
		// when it is non-empty and the parse returns null.
		if (ct.sound.length() > 100 || !ct.sound.isEmpty()
				&& ResourceLocation.m_135820_(ct.sound) == null) {
			ct.sound = "";
		}
		ct.soundVolume = Mth.m_14036_(ct.soundVolume, 0.0f, 1.0f);
		ct.soundPitch = Mth.m_14036_(ct.soundPitch, 0.5f, 2.0f);
		ct.soundVariation = Mth.m_14036_(ct.soundVariation, 0.0f, 0.5f);
		ct.soundEvery = Mth.m_14045_(ct.soundEvery, 1, 8);

		if (config.animationSounds == null) config.animationSounds = new LinkedHashMap<>();
		config.animationSounds.values().removeIf(list -> list == null);
		// Each list is cut from the end down to MAX_SOUND_FRAMES.
		for (List<PlayerModelConfig.SoundFrame> frames : config.animationSounds.values()) {
			frames.removeIf(frame -> frame == null);
			while (frames.size() > PlayerModelConfig.MAX_SOUND_FRAMES) frames.remove(frames.size() - 1);
			for (PlayerModelConfig.SoundFrame frame : frames) {
				// Negative ticks become 0.
				frame.tick = Math.max(0.0f, frame.tick);
				// Mesma regra do som do chat: id bem-formado, ou nada.
				frame.sound = frame.sound == null ? "" : frame.sound.trim();
				if (frame.sound.length() > 100 || !frame.sound.isEmpty()
						&& ResourceLocation.m_135820_(frame.sound) == null) {
					frame.sound = "";
				}
				frame.bone = frame.bone == null ? "" : cut(frame.bone);
				frame.volume = Mth.m_14036_(frame.volume, 0.0f, 2.0f);
				frame.pitch = Mth.m_14036_(frame.pitch, 0.5f, 2.0f);
			}
		}
		if (config.driven == null) config.driven = new ArrayList<>();
		config.driven.removeIf(driven -> driven == null);
		for (PlayerModelConfig.Driven driven : config.driven) {
			driven.animation = driven.animation == null ? "" : driven.animation;
			// Entries missing a driver default to HEAD_YAW.
			if (driven.driver == null) driven.driver = PlayerModelConfig.Driver.HEAD_YAW;
		}
		if (config.globalAnimations == null) config.globalAnimations = new ArrayList<>();
		config.globalAnimations.removeIf(animation -> animation == null);
		// Only the first MAX_GLOBAL entries are kept.
		while (config.globalAnimations.size() > PlayerModelConfig.MAX_GLOBAL)
			config.globalAnimations.remove(config.globalAnimations.size() - 1);
		if (config.randomAnims == null) config.randomAnims = new ArrayList<>();
		config.randomAnims.removeIf(randomAnim -> randomAnim == null);
		while (config.randomAnims.size() > PlayerModelConfig.MAX_RANDOM)
			config.randomAnims.remove(config.randomAnims.size() - 1);
		for (PlayerModelConfig.RandomAnim randomAnim : config.randomAnims) {
			randomAnim.animation = randomAnim.animation == null ? "" : randomAnim.animation;
			// Intervalo entre 0,2 s e dez minutos, com o máximo nunca abaixo do mínimo.
			randomAnim.minSeconds = Mth.m_14036_(randomAnim.minSeconds, 0.2f, 600.0f);
			// This lower bound is the already bounded minimum. For example, min 5 and max 2 give
			// max 5.
			randomAnim.maxSeconds = Mth.m_14036_(randomAnim.maxSeconds, randomAnim.minSeconds, 600.0f);
		}
		if (config.toggles == null) config.toggles = new ArrayList<>();
		config.toggles.removeIf(toggle -> toggle == null);
		while (config.toggles.size() > PlayerModelConfig.MAX_TOGGLES)
			config.toggles.remove(config.toggles.size() - 1);
		for (PlayerModelConfig.Toggle toggle : config.toggles) {
			toggle.name = toggle.name == null ? "Layer" : cut(toggle.name);
			toggle.loopAnimation = toggle.loopAnimation == null ? "" : toggle.loopAnimation;
			// keySlot is limited to 0 through 8.
			toggle.keySlot = Math.max(0, Math.min(8, toggle.keySlot));
			// O estado inicial vem sempre do default.
			if (toggle.defaultOn == null) toggle.defaultOn = toggle.on;
			toggle.on = toggle.defaultOn.booleanValue();
			toggle.priority = Mth.m_14045_(toggle.priority, 0, 10);
			// O valor do slider também parte do default.
			toggle.defaultValue = Mth.m_14036_(toggle.defaultValue, 0.0f, 1.0f);
			toggle.value = toggle.defaultValue;
			// Sem animação em loop não há slider.
			if (toggle.loopAnimation.isEmpty()) toggle.slider = false;
			toggle.onAnimation = toggle.onAnimation == null ? "" : toggle.onAnimation;
			toggle.offAnimation = toggle.offAnimation == null ? "" : toggle.offAnimation;
			if (toggle.bones == null) toggle.bones = new ArrayList<>();
			toggle.bones.removeIf(bone -> bone == null);
			while (toggle.bones.size() > 64) toggle.bones.remove(toggle.bones.size() - 1);
		}
		if (config.emotes == null) config.emotes = new ArrayList<>();
		config.emotes.removeIf(emote -> emote == null);
		// Only the first 32 emotes are kept.
		while (config.emotes.size() > 32)
			config.emotes.remove(config.emotes.size() - 1);
		for (PlayerModelConfig.Emote emote : config.emotes) {
			emote.name = emote.name == null ? "Emote" : cut(emote.name);
			emote.animation = emote.animation == null ? "" : emote.animation;
			emote.start = emote.start == null ? "" : emote.start;
			emote.end = emote.end == null ? "" : emote.end;
		}

		// No máximo 64 ossos com física; o resto é descartado.
		config.physics.keySet().stream().skip(64L).toList().forEach(config.physics::remove);
		for (PlayerModelConfig.PhysicsBone p : config.physics.values()) {
			// A missing mode defaults to HANG, and the other fields are bounded to their ranges.
			if (p.mode == null) p.mode = PlayerModelConfig.PhysicsBone.Mode.HANG;
			p.strength = Mth.m_14036_(p.strength, 0.0f, 3.0f);
			p.stiffness = Mth.m_14036_(p.stiffness, 5.0f, 120.0f);
			p.damping = Mth.m_14036_(p.damping, 0.5f, 20.0f);
			p.gravity = Mth.m_14036_(p.gravity, 0.0f, 2.0f);
			p.limit = Mth.m_14036_(p.limit, 5.0f, 120.0f);
		}
	}

	/** `#`-hex válido ou o padrão dado; sempre volta `#RRGGBB` maiúsculo. */
	public static String hexOr(String value, String fallback) {
		if (value != null) {
			String v = value.trim();
			// The leading # is optional. "abc123" and "#abc123" both give "#ABC123"; "#abc"
			// returns the fallback.
			if (v.startsWith("#")) v = v.substring(1);
			if (v.matches("[0-9a-fA-F]{6}")) return "#" + v.toUpperCase(Locale.ROOT);
		}
		return fallback;
	}

	private static String cut(String s) {
		// Cuts by char count, keeping at most the first 64 UTF-16 units.
		return s.length() > 64 ? s.substring(0, 64) : s;
	}

	private static List<Path> list(Path dir) throws IOException {
		// Only regular files, sorted by path so every find* method picks deterministically.
		// try-with-resources closes the directory stream.
		try (Stream<Path> stream = Files.list(dir)) {
			return stream.filter(Files::isRegularFile).sorted().toList();
		}
	}

	private static String lower(Path p) {
		return p.getFileName().toString().toLowerCase(Locale.ROOT);
	}

	/** Primeiro `.geo.json` ou `.geo` em ordem de nome. */
	private static Path findGeo(Path dir) throws IOException {
		for (Path p : list(dir)) {
			String n = lower(p);
			// Returns the first match in name order.
			if (n.endsWith(".geo.json") || n.endsWith(".geo")) return p;
		}
		return null;
	}

	private static List<Path> findAnimationFiles(Path dir) throws IOException {
		List<Path> out = new ArrayList<>();
		for (Path p : list(dir)) {
			String n = lower(p);
			// Any .json whose name contains "animation" matches, for example "fox.animation.json".
			if (n.endsWith(".json") && n.contains("animation")) out.add(p);
		}
		return out;
	}

	private static boolean isEmissiveName(String lowerName) {
		return lowerName.endsWith("_glowmask.png") || lowerName.endsWith("_emissive.png")
				|| lowerName.endsWith("_glow.png") || lowerName.endsWith("_e.png")
				|| lowerName.equals("glowmask.png") || lowerName.equals("emissive.png")
				|| lowerName.equals("glow.png");
	}

	/** `<textura>_glowmask.png` e afins ganham do genérico. */
	private static Path findEmissive(Path dir, Path textureFile) throws IOException {
		// replace drops every ".png" in the name. "fox.png" gives "fox", so "fox_glow.png" wins
		// over a generic "glow.png".
		String base = lower(textureFile).replace(".png", "");
		Path any = null;
		for (Path p : list(dir)) {
			String n = lower(p);
			if (!isEmissiveName(n)) continue;
			// A specific map is returned at once; otherwise the first generic one in name order is
			// used.
			if (n.startsWith(base + "_")) return p;
			if (any == null) any = p;
		}
		return any;
	}

	/** Preferência: texture.png ou a que bate com o geo; senão a primeira. */
	private static Path findTexture(Path dir, Path geoFile) throws IOException {
		// ".geo.json" is stripped first; the reverse order would leave ".json" behind.
		// "fox.geo.json" gives "fox".
		String geoName = lower(geoFile).replace(".geo.json", "").replace(".geo", "");
		Path first = null;
		for (Path p : list(dir)) {
			String n = lower(p);
			if (!n.endsWith(".png")) continue;
			// Glow maps are excluded so one is never taken as the base texture.
			if (isEmissiveName(n)) continue;
			// An exact match returns at once, even when another png sorts earlier.
			if (n.equals("texture.png") || n.equals(geoName + ".png")) return p;
			if (first == null) first = p;
		}
		return first;
	}

	private static ResourceLocation registerTexture(String id, byte[] png, boolean untrusted) throws IOException {
		// A bundle's size is first read from the PNG header (width at byte 16, height at byte 20),
		// so an oversized image is refused before it is decoded.
		ByteBuffer header = ByteBuffer.wrap(png);
		// Masking reads each int as unsigned, so a value with the top bit set cannot pass as a
		// negative size. Data shorter than 24 bytes skips this check and goes to the decoder.
		if (untrusted && png.length >= 24 && ((header.getInt(16) & 0xFFFFFFFFL) > MAX_REMOTE_TEXTURE
				|| (header.getInt(20) & 0xFFFFFFFFL) > MAX_REMOTE_TEXTURE)) {
			throw new IOException("Texture is larger than " + MAX_REMOTE_TEXTURE + "px");
		}
		NativeImage image = NativeImage.m_85058_(new ByteArrayInputStream(png));
		// The decoded size is checked again, which also covers images that skipped the header
		// check. The image is closed before throwing.
		if (untrusted && (image.m_84982_() > MAX_REMOTE_TEXTURE || image.m_85084_() > MAX_REMOTE_TEXTURE)) {
			image.close();
			throw new IOException("Texture is larger than " + MAX_REMOTE_TEXTURE + "px");
		}
		// The counter keeps repeated loads of the same id from colliding.
		ResourceLocation location = new ResourceLocation("ailurusloader", "dynamic/" + sanitize(id) + "_" + COUNTER.incrementAndGet());
		// The DynamicTexture is owned by the texture manager until close releases this location.
		Minecraft.m_91087_().m_91097_().m_118495_(location, new DynamicTexture(image));
		return location;
	}

	private static String sanitize(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toLowerCase(Locale.ROOT).toCharArray()) {
			// Lower-cases and replaces any other character with an underscore; "My Fox!" becomes
			// "my_fox_".
			sb.append((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.' ? c : '_');
		}
		return sb.toString();
	}
}
