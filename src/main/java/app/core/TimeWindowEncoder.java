/*
 * Writes a TimeWindow's start and end as two long fields through a FieldWriter. The field
 * descriptors are built once in the static block and shared by every encode call.
 */
package app.core;

import j$.util.DesugarCollections;

import java.io.IOException;
import java.util.HashMap;

public final class TimeWindowEncoder implements ObjectWriter {

  public static final TimeWindowEncoder INSTANCE = new TimeWindowEncoder();
  public static final EncodedField startMs;
  public static final EncodedField endMs;
  static {
    // Each descriptor carries a ProtoAnnotation entry with its tag, 1 for startMs and 2 for endMs.
    // The temporary map is copied and wrapped as unmodifiable, so the descriptor's annotations
    // cannot change afterwards.
    FieldTag startTag = new FieldTag(1);
    HashMap startAnnotations = new HashMap<>();
    startAnnotations.put(ProtoAnnotation.class, startTag);
    startMs = new EncodedField("startMs", DesugarCollections.unmodifiableMap(new HashMap<>(startAnnotations)));
    FieldTag endTag = new FieldTag(2);
    HashMap endAnnotations = new HashMap<>();
    endAnnotations.put(ProtoAnnotation.class, endTag);
    endMs = new EncodedField("endMs", DesugarCollections.unmodifiableMap(new HashMap<>(endAnnotations)));
  }

  @Override
  public final void encode(Object obj, Object p2) throws IOException {
    TimeWindow window = (TimeWindow) obj;
    FieldWriter writer = (FieldWriter) p2;
    // start is written before end, each under its own descriptor.
    writer.writeLong(TimeWindowEncoder.startMs, window.start);
    writer.writeLong(TimeWindowEncoder.endMs, window.end);
  }
}
