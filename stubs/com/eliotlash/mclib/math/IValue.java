// Replacement for mclib's IValue: a MoLang value; here keyframe values are constants read from the animation file.
package com.eliotlash.mclib.math;

@FunctionalInterface
public interface IValue {
    double get();
}
