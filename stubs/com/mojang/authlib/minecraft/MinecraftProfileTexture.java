// Stand-in for authlib's MinecraftProfileTexture: only its texture kinds are used (as map keys).
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
    private MinecraftProfileTexture() {
    }

    public enum Type {
        SKIN,
        CAPE,
        ELYTRA
    }
}
