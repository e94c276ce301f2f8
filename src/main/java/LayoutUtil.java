/**
 * Lays out the rows of a ListView inside its layout widget (child 0), with two variants: kinds -15
 * and -19 get a side slot holding two toggle buttons, and kind -17 gets one-pixel colored frames
 * above and below the list and under each row. It also inserts and removes items by shifting the
 * rest, strips the -17 frames again, and builds and fills packed keyframe tables for GridCodec.
 */
public final class LayoutUtil
{
	private static void removeItemAt(final ListView list, final int index)
	{
		// Undoes drawChild: takes back the extra pixel of height and detaches the last child,
		// which is the frame it added.
		final Widget item = (Widget)list.getItem(index);
		item.setSize(item.width, (short)(item.height - 1));
		item.childAt(item.childCount() - 1).setParent((Widget)null);
	}

	private static boolean isSpecialSlot(final int kind)
	{
		return -15 == kind || -19 == kind;
	}

	public static short measureTotal(final ListView list)
	{
		final Widget layout = list.layout;
		// Total height is the bottom of the layout's last child plus one.
		return (short)(layout.childAt(layout.childCount() - 1).bottom() + 1);
	}

	public static void arrangeChildren(final ListView list, final int margin)
	{
		final Widget layout = (Widget)list.childAt(0);
		final boolean needsFrame = -17 == list.kind;
		final int padding = needsFrame ? 1 : 0;
		
		final short width = list.width;
		final short listHeight = list.height;
		int height = listHeight - padding;
		final int count = list.count;
		// Every row is taken to be as tall as item 0, plus one pixel for its frame in -17 lists.
		final int itemHeight = list.getItem(0).height + padding;
		// Four rows of 20 with margin 2 need 4*20 + 3*2 = 86.
		final int totalSlots = count * itemHeight + (count - 1) * margin;
		short xPos = 0;
		
		list.layout = layout;
		if (isSpecialSlot(list.kind))
		{
			final Widget slot = (Widget)list.childAt(1);
			final ToggleNode first = (ToggleNode)slot.childAt(0); 
			final ToggleNode second = (ToggleNode)slot.childAt(1);
			final short slotX = first.x;
			final short slotHeight = first.height;
			// The layout sits right of the slot and bottom-aligned, no taller than the list; first
			// goes to the slot's top and becomes nextButton, second to its bottom and becomes
			// prevButton.
			final int clamped = MathHelper.minInt(totalSlots, height);
			
			layout.moveTo(slotX, (short)(listHeight - clamped));
			layout.setSize((short)(width - slotX), (short)clamped);
			list.prevButton = second;
			list.nextButton = first;			
			slot.setSize(slotX, (short)clamped);
			first.moveTo((short)0, (short)0);
			second.moveTo((short)0, (short)(clamped - slotHeight));
			xPos = slotX;
		}
		else
		{
			layout.moveTo((short)0, (short)padding);
			if (totalSlots > height)
			{
				// shrink to the number of whole rows that fit
				final int slotCount = (height + margin) / (itemHeight + margin);
				// Height 70, rows of 20 and margin 2 give slotCount 72/22 = 3 and height 2*2 +
				// 3*20 = 64.
				height = (slotCount - 1) * margin + slotCount * itemHeight;
			}
			layout.setSize(width, (short)height);
		}
		
		if (needsFrame)
		{
			// Must follow the sizing above, because placeLastElement puts the bottom frame from
			// the layout's y and height.
			drawFrame(list);
		}
		
		int contentY = 0;
		for (int i = 0; i < count; i++)
		{
			final Sprite item = list.getItem(i);
			if (item instanceof Widget)
			{
				final Widget row = (Widget)item;
				if (row.visible)
				{
					row.moveTo((short)0, (short)contentY);
					final Label textChild;
					// The text label sits at a different depth for each row kind: -18 nests it in
					// child 1, -4 uses child 1, others child 0.
					if (-18 == row.kind)
					{
						textChild = (Label)((Widget)row.childAt(1)).childAt(0);
					}
					else if (-4 == row.kind)
					{
						textChild = (Label)row.childAt(1);
					}
					else
					{
						textChild = (Label)row.childAt(0);
					}
					row.setSize(layout.width, row.height);
					// Text is pushed right by the slot width from its base x, and in slot lists
					// narrowed by the same amount so it still ends at the row's edge.
					textChild.moveTo((short)(xPos + textChild.baseX), textChild.y);
					if (isSpecialSlot(list.kind))
					{
						textChild.setSize((short)(textChild.width - xPos), textChild.height);
					}
					row.setParent(layout);
					// Only visible rows take space, so hidden rows add no gap.
					contentY += itemHeight + margin;
				}
				row.setVisible(row.visible);
			}
			else
			{
				item.moveTo(xPos, (short)contentY);
				item.setParent(layout);
				contentY += itemHeight + margin;
			}
			if (needsFrame)
			{
				// drawChild adds one pixel to the row after it is placed; itemHeight already
				// includes that pixel, so the next row's offset leaves room for it.
				drawChild(list, i);
			}
		}
		list.scrollToSelection();
	}

	public static void clearBlocks(ListView m_list)
	{
		if (-17 == m_list.kind)
		{
			// clear the last two elements
			clearLastPair(m_list);
			
			// clear every block
			for (int i = 0; i < m_list.count; i++)
			{
				removeItemAt(m_list, i);
			}
		}
	}
	
	public static void insertChild(ListView list, Sprite item, int index)
	{
		item.setVisible(true);
		// count is raised first; the loop then moves items from the old end down to index, so
		// inserting at 1 with 3 items moves 2 to 3, then 1 to 2. Positions use the new item's
		// height with no margin.
		final int count = list.count++;
		final short itemHeight = item.height;
		for (int i = count; i > index; i--)
		{
			list.setItem(i, list.getItem(i - 1));
			list.getItem(i).moveTo((short)0, (short)(i * itemHeight));
		}
		
		item.moveTo((short)0, (short)(index * itemHeight));
		list.setItem(index, item);
		list.updateButtons();
	}
	
	public static void removeChild(ListView list, int from)
	{
		final Sprite item = list.getItem(from);
		item.setVisible(false);		
		final int itemCount = list.count;
		final short itemHeight = item.height;
		
		int index = from;
		// Each later item moves up one place and to y = index * height; count drops by one
		// afterwards.
		while (index < itemCount - 1)
		{
			list.setItem(index, list.getItem(index +  1));
			list.getItem(index).moveTo((short)0, (short)(index * itemHeight));
			index++;
		}
		list.count = itemCount - 1;
		list.updateButtons();
	}

	public static void placeLastElement(ListView list)
	{
		final Sprite child = list.childAt(list.childCount() - 1);
		final Widget layout = list.layout;
		// Puts the list's last child on the layout's bottom pixel line.
		child.moveTo((short)0, (short)(layout.y + layout.height - 1));
	}

	private static void drawFrame(ListView list)
	{
		ColorFrame topFrame;
		// The top frame is placed at 0; the bottom frame is positioned afterwards by
		// placeLastElement.
		final short[] colors = ShortTriple.of(0x33, 0x95, 0xd7);
		
		topFrame = new ColorFrame();
		topFrame.setColors(colors);
		topFrame.moveTo((short)0, (short)0);
		topFrame.setSize(list.width, (short)1);
		topFrame.setParent(list);

		ColorFrame bottomFrame = new ColorFrame();
		bottomFrame.setSize(list.width, (short)1);
		bottomFrame.setColors(colors);
		bottomFrame.setParent(list);
		
		placeLastElement(list);
	}

	private static void drawChild(ListView list, int i)
	{
		ColorFrame childFrame = new ColorFrame();
		childFrame.setColors(ShortTriple.of(0x33, 0x95, 0xd7));

		final Widget child = (Widget)list.getItem(i);
		// The row grows by one pixel and the frame fills the new last line: height 20 becomes 21
		// with the frame at y 20.
		child.setSize(child.width, (short)(child.height + 1));
		final short y = (short)(child.height - 1);
		childFrame.setSize(child.width, (short)1);
		childFrame.moveTo((short)0, y);
		childFrame.setParent(child);
	}

	/**
	 * Lays the list's rows out and selects entry index.
	 */
	public static void layoutItems(MenuList list, int index)
	{
		arrangeChildren(list, 0);
		list.select(index);
	}

	/**
	 * A keyframe table for GridCodec: frames frames of values values, each bytes wide (1 or 2),
	 * wrapping when wrap is set; the times and values are then filled by set.
	 */
	public static short[] makeCells(short frames, byte bytes, byte wrap, byte values)
	{
		// Two-byte values take one short each, one-byte values two per short rounded up: 3 frames
		// of 5 one-byte values need 8 shorts, so the table is 7 + 3 + 8 = 18 shorts.
		int size = bytes == 2 ? frames * values : (frames * values + 1) / 2;
		short[] data = new short[7 + frames + size];
		data[0] = frames;
		data[1] = values;
		data[2] = bytes;
		data[5] = wrap;
		data[6] = -1;
		return data;
	}

	// A non-zero smooth moves the values in a straight line between frames.
	public static void setFlags(byte smooth, short[] data)
	{
		data[4] = smooth;
	}

	/**
	 * Sets frame's time and values. One-byte values are packed two per short, high byte first.
	 */
	public static void set(int frame, short time, int[] values, short[] data)
	{
		data[7 + frame] = time;
		// Values start after the 7 header shorts and one time per frame.
		int start = 7 + data[0];
		for (int i = 0; i < data[1]; i++)
		{
			int index = frame * data[1] + i;
			if (data[2] == 2)
			{
				data[start + index] = (short)values[i];
			}
			else
			{
				// An even index takes the high byte (shift 8), an odd one the low byte; index 3
				// goes to the low byte of start + 1. Only that byte is cleared, so its neighbor is
				// kept.
				int shift = (~index & 1) << 3;
				int at = start + (index >> 1);
				data[at] = (short)(data[at] & ~(0xff << shift) | (values[i] & 0xff) << shift);
			}
		}
	}

	private static void clearLastPair(ListView m_list)
	{
		final Sprite obj1 = m_list.childAt(m_list.childCount() - 2);
		final Sprite obj2 = m_list.childAt(m_list.childCount() - 1);
		obj1.setParent((Widget)null);
		obj2.setParent((Widget)null);
	}
}
