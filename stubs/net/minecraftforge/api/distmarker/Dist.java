// Stand-in for Forge's Dist: which side a subscriber runs on; the console host is a client with an integrated server.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
