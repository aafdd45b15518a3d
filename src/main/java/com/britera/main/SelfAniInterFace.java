/*
 * Callbacks that report the end of the splash animations.
 */
package com.britera.main;

public interface SelfAniInterFace {

	void splashFadeInOutEnding(boolean isEnding);

	void imageSwitchEnding(boolean isEnding);
}
