package com.quavatro.cyvozo.base.utils;

/**
 * Marks a class whose names the shrinker must keep, because they are read by reflection or JSON.
 */
public interface ProguardKeep {
}
