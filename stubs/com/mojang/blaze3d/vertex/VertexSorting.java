// Stand-in for Mojang's VertexSorting: how translucent quads are ordered; only a marker on the host.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    /** ORTHOGRAPHIC_Z */
    VertexSorting f_276633_ = new VertexSorting() {
        @Override
        public String toString() {
            return "orthographic_z";
        }
    };
}
