import javax.microedition.lcdui.Graphics;

public final class EntityBehavior extends Sprite {

    public int[] cell = new int[1];

	public static void setEnabled(boolean bool, Sprite n)
	{
	  	switch (n.type)
	 	{
			case 25: // '\031'
			 	n.enabled = (short)(bool ? 1 : 0); n.dirty = 1;
			 	break;
			 	
		    case 35: // '#'
		     	// The target is found through two levels of slot 0 and the viewport is rebound to
		     	// it; disabling passes a null viewport.
		     	Sprite target = (Sprite) EntityPool.findChild(0, (Sprite) ((Sprite) n.slots[0]).slots[0]);
		     	if(bool) Game.setViewport(Game.getViewport(), target);
		     	else	 Game.setViewport(null, target);
		     	n.dirty = (short)(bool ? 1 : 0);
		     	break;
		     	
		    case 71: // 'G'
		     	// Type 71 has no state of its own and forwards to the sprite in slot 2 when there
		     	// is one.
		     	if((Sprite) n.slots[2] != null) setEnabled(bool, (Sprite) n.slots[2]);
		     	break;
		 	
		    case 192: // '\300'
		     	n.visible = (short)(bool ? 1 : 0);
		     	break;
			 	
		    default:
			 	// Refresh only runs when dirty really changes, so repeated calls with the same
			 	// value do nothing.
			 	if (n.dirty != (short)(bool ? 1 : 0))
			 	{
			        n.dirty = (short)(bool ? 1 : 0);
					// Visible active type 149 sprites are refreshed twice.
					if (n.type == 149 && EntityPool.isActive(n) && n.visible != 0) refreshUnlessExcluded(n);
					refreshUnlessExcluded(n);
			 	}
		     	break;
	        }
	}

	public static void advanceSlide(int i, Sprite n)
	{
		if(i >= 1000) i = 1000;
		// Shifting left 16 then right 10 multiplies by 64, so the clamped 1000 becomes 64000, just
		// under one full 0x10000 sweep.
		i = i << 16 >> 10;
		// offsetX picks the slide direction: 0 moves down, anything else up.
		if(n.offsetX == 0) i = -i;
		i = n.values[3] + i;
		// Reaching either end clamps the progress and flips offsetX, so the next call slides back
		// the other way.
		if(i > 0x10000) { i = 0x10000; n.offsetX = 0; }
		else if(i < 0)  { i = 0; n.offsetX = 1; }
		Game.setProgress(i, n);
	}

	public static boolean isMenuType(Sprite n)
	{
		if(n.type != 14) return false;
		else return true;
	}

	public static void setHovered(boolean bool, Sprite n)
	{
		// Hover state lives in counters[1]; the effect and point update run only on an actual
		// change.
		if(n.counters[1] != (short)(bool ? 1 : 0))
		{
		    n.counters[1] = (short)(bool ? 1 : 0);
		    if(bool)
			{
			    thesimspool.startEffect(n.values[1], true, n);
			    short ai[] = (short[])(short[])n.slots[8];
			    short point[] = Game.resolvePoint(getOffsetY(n), Game.getAnchor(n));
			    ai[0] = point[0];
			    ai[1] = point[1];
			    Game.commitPoint(n);
		    } else
			{
				copy(Game.resolvePoint(getOffsetY(n), Game.getAnchor(n)));
		    }
		}
	}

	public static int[] zeroArray(int i)
	{
		int ai[] = new int[i];
		for(int j = 0; j < i; j++) ai[j] = 0;
		return ai;
	}

	public static boolean isCellMarked(int i, Sprite n)
	{
		// Bit 2 of the parent's values[3] blocks every cell.
		if((((Sprite)n.slots[0]).values[3] & 2) != 0) return false;
		// In mode 2 the mark is read straight from the table; in other modes the cell must also be
		// available.
		if(ColoredLine.getMode(getParent((Sprite)((Sprite)Game.getViewport().slots[9]).slots[7])) == 2)
		{
		    return ((boolean[])((Sprite)n.slots[0]).slots[0])[((int[])n.slots[1])[i]];
		} else
		{
		    if(thesimspool.isAvailable(((int[])n.slots[1])[i], (Sprite)n.slots[0])) return ((boolean[])((Sprite)n.slots[0]).slots[0])[((int[])n.slots[1])[i]];
		    else return false;
		}
	}

	public static short computeScaledDelta(byte byte0, short word0, short word1)
	{
		short word2 = 0;
		if(byte0 != 0)
		{
		    // byte0 of 0 gives no delta, 1 gives half of word0 - word1, any other value gives the
		    // full difference.
		    word2 = (short)(word0 - word1);
		    if(byte0 == 1) word2 = (short)(word2 >> 1);
		}
		return word2;
	}

	public static void initState(Sprite n)
	{
		Game.prepare(n);
		// index -1 marks nothing selected yet; slot 4 points back to this sprite itself.
		n.index = -1;
		n.slots[7] = new short[26];
		n.values[1] = 0;
		n.counters[3] = 1;
		n.counters[4] = 0;
		n.slots[8] = new short[2];
		Sprite n1 = new Sprite(111);
		n.slots[6] = n1;
		thesimspool.activeScreen.slots[0] = n;
		n.slots[4] = n;
		short ai[] = ColoredLine.getRect(thesimspool.screenLayout);
		Game.setBounds(ai[0], ai[1], ai[2], ai[3], n);
		ColoredLine.configureSlot(22, 6, n);
		ColoredLine.configureSlot(23, 6, n);
		ColoredLine.configureSlot(20, 5, n);
		ColoredLine.configureSlot(24, 5, n);
		ColoredLine.configureSlot(25, 6, n);
	}

	public static void setMode(byte byte0, Sprite n)
	{
		n.counters[4] = byte0;
	}

	public static void clearSlots(Sprite n)
	{
		((Sprite)n.slots[21]).slots[0] = null;
		((Sprite)n.slots[21]).values[0] = -1;
		ColoredLine.reset((Sprite)n.slots[21]);
		thesimspool.setState(0, (Sprite)n.slots[21]);
		((Sprite)n.slots[20]).slots[0] = null;
		((Sprite)n.slots[20]).values[0] = -1;
		ColoredLine.reset((Sprite)n.slots[20]);
		thesimspool.setState(0, (Sprite)n.slots[20]);
		((Sprite)n.slots[22]).slots[0] = null;
		((Sprite)n.slots[22]).values[0] = -1;
		ColoredLine.reset((Sprite)n.slots[22]);
		thesimspool.setState(0, (Sprite)n.slots[22]);
		// Type 18 sprites are released as menus, all others as entities.
		if(n.type != 18) thesimspool.releaseEntity(n);
		else			 thesimspool.releaseMenu(n);
	}

	public static Sprite getParent(Sprite n)
	{
		return (Sprite)n.slots[0];
	}

	public static int levelValue(int i, int level, Sprite n)
	{
		switch (level)
		{
		   case 0: // '\0'
			   i = EntityPool.scaleValue(i, 0, 1441792, n);
			   break;

		   case 1: // '\001'
			   i = EntityPool.scaleValue(i, 5242880, 1441792, n);
			   break;

		   case 2: // '\002'
			   i = EntityPool.scaleValue(i, 10485760, 1441792, n);
		       break;

		   default:
			   // Unknown levels return Integer.MIN_VALUE + 1 as an out-of-range marker.
			   i = 0x80000001;
		   	   break;
		}
		return i;
	}

	public static void attachTo(Sprite n1, Sprite n2)
	{
	    n2.slots[2] = n1;
	}

	private static void tickCountdown(int elapsed, Sprite node)
	    {
	       int cycleBase;

	       switch (node.values[3])
	       {
	       case 0:
	           if (node.values[4] <= elapsed)
	           {
	               node.values[3] = 2;
	               break;
	           }
	           else
	           {
	               node.values[4] -= elapsed;
	        	   return;
	           }

	       case 1:
	           if (node.values[4] <= elapsed)
	           {
	               node.values[3] = 2;
	               break;
	           }
	           else
	           {
	               node.values[4] -= elapsed;
	        	   return;
	           }

	       case 2:
	           break;

	       default:
	    	   return;
	       }

	       // In state 2 the elapsed time is taken off again, and each pass of the loop adds one
	       // period from values[2]; a long elapsed time can therefore advance several frames in
	       // one call.
	       node.values[4] -= elapsed;

	       // If values[2] is 0 or negative this loop never ends once values[4] is at or below 0.
	       for (;
	            node.values[4] <= 0;
	            node.values[4] += node.values[2])
	       {
	           cycleBase = node.values[0];
	           int cycleTop  = node.values[1];
	           ColoredLine.setFrame((short)(cycleBase + getKeyIndex(node)), node);
	           setShortValue((short)(ColoredLine.getBaseValue(node) + cycleTop), node);
	       }
	   }

	public static void refreshTree(int i, Sprite n)
	{
		int j = thesimspool.extractField(i, 32767, 0);
		int k = ((int[])n.slots[2])[j];
		short l = thesimspool.getFrameCounter();
		boolean flag = false;
		if(thesimspool.isChanged(i, n))
		{
		    // This is the packed form with bits 16-23 set to the frame counter and the top byte
		    // cleared; flag becomes true when the stored entry's upper half differs from it.
		    int i1 = buildBitmask(buildBitmask(0, l, 0xff0000, 16), 0, 0xff000000, 24);
		    int j1 = k & 0xffff0000;
		    flag = i1 != j1;
		}
		int ai[] = new int[21];
		// Children are refreshed before this entry's counter is updated; ai holds at most 21
		// subcodes.
		int count = getSubcodes(i, ai, n);
		for(int k1 = 0; k1 < count; k1++)
		{
			refreshTree(ai[k1], n);
		}
		
		if(flag)
		{
		    // Subcodes are fetched again because the recursive calls above reuse ai.
		    int j2 = getSubcodes(i, ai, n);
		    for(int k2 = 0; k2 < j2; k2++) ColoredLine.markDirty(ai[k2], n);
		}
        // low 16 bits count updates, bits 16-23 hold the frame counter, top byte is cleared
        int newFlags = EntityPool.addToField(k, 1, 0xffff, 0);
        // Example: k = 0x00050003 with frame counter 7 gives 0x00070004.
        newFlags = buildBitmask(newFlags, l, 0xff0000, 16);
        newFlags = buildBitmask(newFlags, 0, 0xff000000, 24);
        ((int[])n.slots[2])[j] = newFlags;
	}

	public static void fillClippedRect(short word0, short word1, short word2, short word3, int i, int j, int k, Sprite sprite)
	{
	     ((Graphics)sprite.slots[7]).setColor(i, j, k);
	     short x = (short)(word0 + sprite.index);
	     short y = (short)(word1 + sprite.originX);
	     short word4 = x;
	     short word5 = y;
	     int clipRight = sprite.offsetY + sprite.visible;
	     int right = x + word2;
	     int clipBottom = sprite.width + sprite.offsetX;
	     int bottom = y + word3;
	     // The rectangle is moved by index and originX, then clipped to the area from offsetY to
	     // offsetY+visible across and from width to width+offsetX down.
	     if(sprite.offsetY > x) word4 = sprite.offsetY;
	     if(sprite.width > y) word5 = sprite.width;
	     if(clipRight < right) right = clipRight;
	     if(clipBottom < bottom) bottom = clipBottom;
	     // Width and height come out negative when the rectangle lies wholly outside the clip
	     // area.
	     short width = (short)(right - word4);
	     short height = (short)(bottom - word5);
	     thesimspool.setClip(word4, word5, width, height, sprite);
	     ((Graphics)sprite.slots[7]).fillRect(word4, word5, width, height);
	}

	public static void updateSlotStates(Sprite n)
	{
		Sprite n1 = (Sprite)((Sprite)Game.getViewport().slots[9]).slots[8];
		for(int i = 0; i < 12; i++)
		{
		    EntityBehavior s = (EntityBehavior)thesimspool.getChildAt(2, EntityPool.getItem(i, (Sprite)n.slots[19]));
		    int k = 0;
		    // Item state is 2 when marked in n1's table, 1 when the flag test passes, otherwise 0.
		    if(((int[])n1.slots[1])[i] == 1) k = 2;
		    else if(thesimspool.testFlag(i, 3, 12, thesimspool.flagTable, (Sprite)thesimspool.getPlayer().slots[2])) k = 1;
		    thesimspool.setItemState(k, s);
		}
	}

	public static void allocSlotStates(Sprite n)
	{
		n.slots[1] = new int[12];
	}

	public static int writeBytes(Game lwbuffer, int i, int j, boolean flag, Sprite n)
	{
		Sprite n1 = (Sprite)n.slots[0];
		Sprite n2 = (Sprite)n.slots[1];
		int k = j;
		int l = 0;
		j = i;
		
		// a negative length means up to the end of the text
		if(k < 0)
			k = Game.textLength(lwbuffer.text) - i;
		
		if(k > 0)
			do
			{
				// Trailing bytes that are -1, newline (10), or have no glyph (255) are trimmed
				// before measuring.
				byte byte0 = lwbuffer.text[i + k - 1];
				if(byte0 != -1 && byte0 != 10 && EntityPool.glyphIndex(byte0, n1) != 255) break;
			} while(--k > 0);
		for(boolean flag1 = true; k-- > 0;)
		{
			byte byte1 = lwbuffer.text[j++];
			// The first glyph and the last one (k <= 0 after the decrement) are flagged so
			// measureGlyph can treat the ends differently.
			l += Game.measureGlyph(n2, byte1, flag1, k <= 0, flag, n1);
			flag1 = false;
		}
		
		return l;
	}

	public static void refreshUnlessExcluded(Sprite sprite)
	{
	    short type = sprite.type;
	    if(type == 46 || type == 206) return;
	    EntityPool.refresh(sprite);
	}

	public static Sprite copyPosition(Sprite sprite, Sprite destination)
	{
	    switch(destination.type)
		{
		      default:
		    	  destination.values[0] = sprite.values[0];
	                destination.values[1] = sprite.values[1];
	                destination.values[2] = sprite.values[2];
	                return destination;


		  case 191: // '\277'
			      destination.values[0] = sprite.values[0];
			      destination.values[1] = sprite.values[1];
			      destination.values[2] = sprite.values[2];
			      destination.values[3] = sprite.values[3];
			      return destination;
	    }
	}

	public static void linkChildren(Sprite sprite)
	{
	    Sprite viewport = (Sprite)sprite.slots[2];
	    viewport.values[1] = 0;
	    // findChild is called three times with the same arguments, and each result goes into a
	    // different slot.
	    Sprite entry = (Sprite)EntityPool.findChild(-1, viewport);
	    sprite.slots[6] = entry;
	    entry = (Sprite)EntityPool.findChild(-1, viewport);
	    ((Sprite)sprite.slots[4]).slots[0] = entry;
	    entry = (Sprite)EntityPool.findChild(-1, viewport);
	    ((Sprite)sprite.slots[3]).slots[0] = entry;
	}

	// clears the bits of mask in base and ors in val shifted left by shift
	public static int buildBitmask(int base, int val, int mask, int shift)
	{
		int i = base;
		i &= ~mask;
		int j = val << shift;
		i |= j;
		return i;
	}

	public static boolean isReady()
	{
	    Sprite session = (Sprite)((Sprite)Game.getViewport().slots[9]).slots[7];
	    Sprite node = getParent(session);
	    // Not ready only when the node's values[9] is not 2 and the slot 8 sprite is still dirty.
	    if(((Sprite)node.slots[6]).values[9] != 2 && ((Sprite)((Sprite)Game.getViewport().slots[9]).slots[8]).dirty != 0) return false;
	    else return true;
	}

	public static boolean hasEntries(Sprite n)
	{
	    int i = thesimspool.countEntries(n);
	    if(i != 0) return true;
	    else return false;
	}

	// table[0] holds the entry count, table[5] a fallback key, table[6] the cached index
	// and the sorted keys start at table[7]; the cached index and its successor are tried first
	private static int searchSortedIndex(int target, short table[])
	{
	    // The cached index is accepted when its key is at most target and the next key is greater
	    // or it is the last entry; otherwise the successor is tried, wrapping to 0 at the end.
	    short prev = table[6];
	    if(prev != -1)
		{
			short curr = (short)(prev >= table[0] - 1 ? 0 : prev + 1);
			short next = (short)(curr >= table[0] - 1 ? 0 : curr + 1);
		    if(table[7 + prev] <= target && (curr == 0 || table[7 + curr] > target)) return prev;
		    if(table[7 + curr] <= target && (next == 0 || table[7 + next] > target))
			{
		        table[6] = curr;
		        return curr;
		    }
		}

	    // Binary search for the last key not above target; low only moves onto keys below target,
	    // and the step of at least 1 keeps mid advancing when high and low are adjacent.
	    int mid = table[0] >> 1;
	    int high = table[0] - 1;
	    int low = 0;
	    while(high != low)
		{
	    	short midVal = table[7 + mid];
	        if(midVal < target)
			{
				low = mid;
	            int step = high - mid >> 1;
	            if(step <= 0) step = 1;
	            mid += step;
	        } else if(midVal > target)
			{
	            high = mid - 1;
	            mid = high - (high - low >> 1);
	        } else
			{
	            table[6] = (short)mid;
	            return mid;
	        }
	    }

	    // Target is below every key: the cache is cleared and the search retries once with the
	    // fallback key, unless that key is 0 or equal to target, which would repeat the same
	    // search.
	    if(low == 0 && table[7] > target)
		{
	        table[6] = -1;
	        if(table[5] != 0 && table[5] != target) return searchSortedIndex(table[5], table);
	        return -1;
	    } else
		{
	        table[6] = (short)low;
	        return low;
	    }
	}

	public static short getDirection(Sprite n)
	{
		return n.offsetX;
	}

	public static void initSlots(Sprite n)
	{
		ColoredLine.setUp(n);
		n.slots[8] = new Sprite[16];
		n.slots[5] = new boolean[6];
		n.slots[20] = new Game[16];
		Sprite n1 = new Sprite(111);
		n.slots[22] = n1;
		n1 = new Sprite(111);
		n.slots[21] = n1;
		n.slots[13] = getParent((Sprite)((Sprite)Game.getViewport().slots[9]).slots[7]);
		thesimspool.initEntry((Sprite)n.slots[21]);
		thesimspool.initEntry((Sprite)n.slots[22]);
	}

}
