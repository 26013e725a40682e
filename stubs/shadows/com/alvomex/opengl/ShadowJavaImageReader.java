package com.alvomex.opengl;

import android.media.ImageReader;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

/**
 * Stands in for the framework's native ImageReader buffer queue in every graphics mode. In
 * Robolectric's NATIVE graphics mode the ImageReader shadow it picks stops at SDK 34, so on SDK 35
 * nativeImageSetup is left answering 0 (an image acquired) for every call and acquireLatestImage
 * never returns. Listed in robolectric.properties, this takes Robolectric's Java ImageReader
 * shadow, which hands out only buffers posted to the reader's surface, for all modes.
 */
@Implements(ImageReader.class)
public class ShadowJavaImageReader extends ShadowImageReader
{
}
