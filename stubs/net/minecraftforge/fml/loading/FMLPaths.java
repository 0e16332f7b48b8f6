// Stand-in for Forge's FMLPaths: the game directory, set by the console host from --gameDir.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Paths.get("run");

    public Path get() {
        return path;
    }

    /** Host: points the game directory elsewhere. */
    public void set(Path path) {
        this.path = path.toAbsolutePath().normalize();
    }
}
