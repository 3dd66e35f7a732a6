/*
 * Stand-in for SpinKit (com.github.ybq:Android-SpinKit, not served here): a sprite drawn as a set
 * of shapes.
 */
package com.github.ybq.android.spinkit.sprite;

/**
 * Holds no child sprites here; in SpinKit a container makes and draws its child sprites.
 */
public abstract class SpriteContainer extends Sprite {
}
