package com.edmodo.cropper.util;

/**
 * The fourth side of a crop window whose width over height is the given aspect ratio, from the
 * other three.
 */
public class EdgeMath {

    /**
     * Example: top 0, bottom 100, right 300 and ratio 2 give left 100, so the width of 200 is
     * twice the height.
     */
    public static float leftForAspectRatio(float top, float right, float bottom, float aspectRatio) {
        return right - (bottom - top) * aspectRatio;
    }

    public static float topForAspectRatio(float left, float right, float bottom, float aspectRatio) {
        return bottom - (right - left) / aspectRatio;
    }

    public static float rightForAspectRatio(float left, float top, float bottom, float aspectRatio) {
        return left + (bottom - top) * aspectRatio;
    }

    public static float bottomForAspectRatio(float left, float top, float right, float aspectRatio) {
        return top + (right - left) / aspectRatio;
    }
}
