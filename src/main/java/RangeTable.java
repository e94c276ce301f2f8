/*
 * Keeps one subscriber slot per index range and notifies each subscriber whose range overlaps a
 * changed span. Ranges sit in a flat short array that pairs with the subscribers vector by slot
 * index. Removing a subscriber nulls its slot instead of shrinking the vector, so addRange can
 * reuse the first free slot. An empty ranges array sends notifications to the base Button instead.
 */
import java.util.Vector;

public final class RangeTable
extends Button
{

/**
 * Two shorts per slot: the start at 2*i and the count at 2*i+1.
 */
public short ranges[];


public final void onAttach(EventSubscriber box)
{
}

public final void onReset()
{
}

public static RangeTable cast(Object o)
{
    return (RangeTable)o;
}

public RangeTable()
{
    ranges = null;
}

public RangeTable(int maxRangeCnt)
{
    ranges = null;
    ranges = new short[maxRangeCnt * 2];
    VectorUtil.setSize(maxRangeCnt, subscribers);
}

public final void readState(Reader is)
{
    super.readState(is);
    short i = is.readShort();
    // The count read here is a number of shorts, so 6 shorts give 3 range slots.
    ranges = is.readShorts(i);
    VectorUtil.setSize(i / 2, subscribers);
    // Each range's subscriber follows (null where addRange fills the slot later).
    for(int k = 0; k < i / 2; k++)
        VectorUtil.setElementAt(EventSubscriber.cast(is.readValue((byte)67, true, false)), k, subscribers);
}

public final void remove(EventSubscriber box)
{
    Vector v = subscribers;
    for(int i = 0; i < VectorUtil.size(v); i++)
    {
        EventSubscriber next = VectorUtil.elementAt(i, v);
        if(next == box)
            VectorUtil.setElementAt(null, i, v);
    }

}

public final int count()
{
    return VectorUtil.size(subscribers);
}

public final void removeAt(int index)
{
    VectorUtil.setElementAt(null, index, subscribers);
}

/**
 * Drops every slot; a cleared table tells nobody about changes.
 */
public final void clear()
{
    subscribers.removeAllElements();
}

/**
 * The pages give a range by its start and end time.
 */
public final void add(EventSubscriber box, int start, int end)
{
    addRange(box, start, end - start);
}

public final void addRange(EventSubscriber box, int start, int count)
{
    Vector v = subscribers;
    int index;
    // Finds the first null slot, or the end of the vector. The ranges array must already have room
    // for that index, so maxRangeCnt bounds how many ranges fit.
    for(index = 0; index < VectorUtil.size(v) && VectorUtil.elementAt(index, v) != null; index++)
        ;
    VectorUtil.setElementAt(box, index, v);
    ranges[index * 2] = (short)start;
    ranges[index * 2 + 1] = (short)count;
}

public final void notifyRanges(int startIdx, int count)
{
    if(isUnlimited())
    {
        super.notifyRanges(startIdx, count);
        return;
    }
    for(int i = 0; i < VectorUtil.size(subscribers); i++)
    {
        EventSubscriber box = VectorUtil.elementAt(i, subscribers);
        if(box != null)
        {
            short rangeStartIdx = ranges[i * 2];
            short rangeCount = ranges[i * 2 + 1];
            // 32767 marks a range without an end
            short end = ((short)(rangeCount != 32767 ? rangeStartIdx + rangeCount : 32767));
            // The changed span runs from startIdx - count up to startIdx.
            int low = startIdx - count;
            int startIdx_ = startIdx;
            // True when the span and the range intersect. For an open-ended range, only the span's
            // upper end needs to be at or past the range start.
            if((startIdx >= rangeStartIdx && (low <= end || end == 32767)) || (low >= rangeStartIdx && (startIdx <= end || end == 32767)))
            {
                if(rangeStartIdx > low)
                    low = rangeStartIdx;
                if(end != 32767 && end < startIdx)
                    startIdx_ = end;
                // The span is clipped to the range and passed relative to its start. For example,
                // a range at 10 with count 5 (end 15) and a change with startIdx 18 and count 6
                // give low 12, clip the upper end to 15, and call onChanged(5, 3).
                box.onChanged(startIdx_ - rangeStartIdx, startIdx_ - low);
            }
        }
    }

}

private boolean isUnlimited()
{
    // The no-argument constructor leaves ranges null, so readState or the sized constructor must
    // run before any notification.
    return ranges.length == 0;
}
}
