/*
 * Function reference of arity two that builds the next channel segment from an id and the segment
 * before it.
 */
package app.core;

public final class ChannelSegmentCreator extends FunctionReferenceBase implements Function2 {
    public static final ChannelSegmentCreator CREATE_SEGMENT = new ChannelSegmentCreator(2, ChannelSegments.class, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1);

    public ChannelSegmentCreator(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        long longValue = ((Number) obj).longValue();
        ChannelSegment channelSegment = (ChannelSegment) obj2;
        ChannelSegment channelSegment2 = ChannelSegments.EMPTY_SEGMENT;
        Producer producer = channelSegment.channel;
        Validators.checkNotNull(producer);
        return new ChannelSegment(longValue, channelSegment, producer, 0);
    }
}
