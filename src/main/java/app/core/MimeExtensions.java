/*
 * Maps audio MIME types to file extensions. getAudioExtension tests a fixed prefix table in order
 * and falls back to Android's MimeTypeMap. The static block builds a separate type-to-extension
 * table through ExtensionMap and exposes only its key set as extensions.
 */
package app.core;

import android.webkit.MimeTypeMap;

import java.util.Collections;
import java.util.Set;

public abstract class MimeExtensions {
  public static final String[] AUDIO_MIME_TYPES = {
    "audio/aac", "audio/x-aac", "audio/aac-adts", "audio/x-aac-adts",
    "audio/mpeg",
    "audio/mp4a-latm", "audio/mp4a", "audio/mp4", "audio/x-mp4", "audio/x-m4a", "audio/x-m4p", "audio/x-mp4a",
    "audio/wav", "audio/x-wav",
    "audio/ogg", "audio/vorbis",
    "application/ogg"
  };

  public static String getAudioExtension(String mimeType) {
    String extension = null;

    // A null type returns null without consulting MimeTypeMap.
    if (mimeType == null) {} else if (mimeType.startsWith("audio/aac")) {
      extension = "aac";
    } else if (mimeType.startsWith("audio/mp4a-latm")) {
      extension = "m4a";
    } else if (mimeType.startsWith("audio/mp4a")) {
      extension = "m4a";
    } else if (mimeType.startsWith("audio/mp4")) {
      extension = "m4a";
    } else if (mimeType.startsWith("audio/mpeg-L1")) {
      extension = "mp1";
    } else if (mimeType.startsWith("audio/mpeg-L2")) {
      extension = "mp2";
    } else if (mimeType.startsWith("audio/mpeg")) {
      extension = "mp3";
    } else if (mimeType.startsWith("audio/raw")) {
      extension = "wav";
    } else if (mimeType.startsWith("audio/wave")) {
      extension = "wav";
    } else if (mimeType.startsWith("audio/wav")) {
      extension = "wav";
    } else if (mimeType.startsWith("audio/x-wav")) {
      extension = "wav";
    } else if (mimeType.startsWith("audio/vorbis")) {
      // audio/vorbis maps to ogg while audio/ogg maps to oga, so the two are kept apart.
      extension = "ogg";
    } else if (mimeType.startsWith("audio/ogg")) {
      extension = "oga";
    } else if (mimeType.startsWith("audio/opus")) {
      extension = "opus";
    } else if (mimeType.startsWith("audio/flac")) {
      extension = "flac";
    } else extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

    return extension;
  }

  public static final Set extensions;

  static {
    ExtensionMap builder = new ExtensionMap();
    builder.add("audio/aac", "aac");
    builder.add("audio/mp4a-latm", "m4a");
    builder.add("audio/mp4a", "m4a");
    builder.add("audio/mp4", "m4a");
    builder.add("audio/mpeg-L1", "mp1");
    builder.add("audio/mpeg-L2", "mp2");
    builder.add("audio/mpeg", "mp3");
    builder.add("audio/x-mp3", "mp3");
    builder.add("audio/mp3", "mp3");
    builder.add("audio/x-wav", "wav");
    builder.add("audio/wav", "wav");
    builder.add("audio/raw", "wav");
    builder.add("audio/vorbis", "ogg");
    builder.add("audio/flac", "flac");

    // Only the keys survive in an unmodifiable set; the mapped extensions are not exposed through
    // this field.
    extensions = Collections.unmodifiableMap(builder).keySet();
  }
}
