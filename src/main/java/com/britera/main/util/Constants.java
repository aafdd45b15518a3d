package com.britera.main.util;

/**
 * Type codes telling whether a favorite refers to a device or a scene.
 */
public class Constants {

    public static final int FAVORITE_TYPE_DEVICE = 0;

    public static final int FAVORITE_TYPE_SCENE = 1;

}
