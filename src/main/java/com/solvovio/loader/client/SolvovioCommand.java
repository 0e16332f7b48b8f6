/*
 * Registers client-side /solvovio commands: say shows text over your own model, drivendebug prints
 * diagnostics for the active model's driven animations, and testscreen opens warning screens. The
 * testscreen handlers don't open screens themselves; they store a screen supplier in pending, and
 * the end-of-tick handler builds and opens it. As a result the screen appears on the next client
 * tick. Each test screen gets a callback that only prints a chat line instead of equipping or
 * showing a model.
 */
package com.solvovio.loader.client;

import com.solvovio.loader.client.screen.WarningScreens;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only test commands. {@code /solvovio testscreen <kind>} opens the
 * given warning screen; the parameterless {@code /solvovio testscreen} lists
 * the options in chat. Screens open on the next client tick.
 */
@Mod.EventBusSubscriber(modid = "ailurusloader", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SolvovioCommand {

    /** The screen to open on the next client tick. */
    private static Supplier<Screen> pending;

    private SolvovioCommand() {}

    @SubscribeEvent
    public static void onRegister(RegisterClientCommandsEvent event) {
        // Every executes returns 1, the Brigadier success count; the bare testscreen node prints
        // usage instead of opening anything.
        event.getDispatcher().register(Commands.m_82127_("solvovio")
                .then(Commands.m_82127_("say")
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    ChatText.showLocal(StringArgumentType.getString(ctx, "text"));
                                    return 1;
                                })))
                // Prints the active model's driven-animation diagnostics in chat
                .then(Commands.m_82127_("drivendebug").executes(ctx -> {
                    Minecraft mc = Minecraft.m_91087_();
                    LoadedPlayerModel model = ModelLibrary.get().active();
                    if (mc.f_91074_ == null || model == null) {
                        // With no player or no active model, a hint is printed and the command
                        // still reports success.
                        say("Join a world with a model equipped first.");
                        return 1;
                    }
                    for (String line : DrivenSampler.describe(model, mc.f_91074_, 1f)) {
                        say(line);
                    }
                    return 1;
                }))
                .then(Commands.m_82127_("testscreen")
                .executes(SolvovioCommand::usage)
                .then(Commands.m_82127_("adult")
                        .executes(ctx -> open(() -> WarningScreens.adultDisclaimer(null,
                                () -> say("Test: you would now equip the model")))))
                // Content warnings shown before unhiding a model
                .then(Commands.m_82127_("sexual").executes(ctx -> unhide(ContentWarning.SEXUAL.bit)))
                .then(Commands.m_82127_("gore").executes(ctx -> unhide(ContentWarning.GORE.bit)))
                .then(Commands.m_82127_("phobia").executes(ctx -> unhide(ContentWarning.PHOBIA.bit)))
                .then(Commands.m_82127_("all").executes(ctx -> unhide(ContentWarning.ALL)))));
    }

    private static int usage(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "/solvovio testscreen <adult|sexual|gore|phobia|all>"
                        + "  - adult: the NSFW equip disclaimer; the others: the content warning"
                        + " shown before unhiding a model"), false);
        return 1;
    }

    private static int unhide(int warnings) {
        // The flags value goes straight to the content-warning screen, so the all subcommand opens
        // it with ContentWarning.ALL.
        return open(() -> WarningScreens.contentWarning(null, warnings,
                () -> say("Test: you would now show the model")));
    }

    private static int open(Supplier<Screen> screen) {
        // Only one screen can be pending: a second command before the next tick replaces the
        // first, and only the last one opens.
        pending = screen;
        return 1;
    }

    private static void say(String text) {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        // Without a player the text is dropped.
        if (me != null) {
            me.m_5661_(Component.m_237113_("[SolvovioLoader] " + text), false);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs at END of each tick and does nothing unless a command has queued a screen.
        if (event.phase != TickEvent.Phase.END || pending == null) return;
        Supplier<Screen> screen = pending;
        // Cleared before get() so each supplier is used once, even if building the screen throws.
        pending = null;
        Minecraft.m_91087_().m_91152_(screen.get());
    }
}
