import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite subclass whose static helpers drive selection, input, loading, reset and drawing for the
 * object graphs passed to them.
 */
public final class EntityBehavior extends Sprite {
	/**
	 * Moves the selection by count (1 forward, anything else backward); with play set the move is
	 * animated and a -111 event is sent, otherwise only the stored index changes.
	 */
	public static void selectNext(int count, boolean play, Sprite target) {
		Sprite surface;
		Sprite loader;
		int total;
		short minOffset, maxOffset;

		// Type 193 keeps its index in values[2], item count in values[1], and two flags in
		// counters[3] (wrap allowed) and counters[4] (skip items whose counters[1] is 0).
		if (target.type == 193) {
			int start = target.values[2];
			int idx = start;
			total = target.values[1];
			minOffset = target.counters[3];
			maxOffset = target.counters[4];
			// Keeps stepping while the landed item is skipped, so a run of skipped items is passed
			// over in one call.
			do {
				idx += count;
				int unwrapped = idx;
				// Out of range on either side resets to the far end, so with total 5 a step of -1
				// from 0 lands on 4 and a step of +1 from 4 lands on 0.
				if (idx < 0) {
					idx = total - 1;
				}
				if (idx >= total) {
					idx = 0;
				}
				if (minOffset != 0) {
					// When wrapping, coming back to the start means every other item was skipped;
					// the loop stops here so it cannot run forever.
					if (idx == start) {
						break;
					}
				} else if (idx != unwrapped) {
					// Without wrapping the step is undone and the search stops at the last
					// in-range index; if that item is also skipped, the selection stays at the
					// stored index.
					idx = unwrapped - count;
					if (maxOffset != 0
							&& ((Sprite[]) target.slots[4])[idx].counters[1] == 0) {
						idx = target.values[2];
					}
					break;
				}
			} while (maxOffset != 0
					&& ((Sprite[]) target.slots[4])[idx].counters[1] == 0);
			if (play) {
				// The stored index is brought back to values[3] before the animated move to idx
				// starts.
				if (target.values[3] != target.values[2]) {
					target.values[2] = target.values[3];
				}
				ColoredLine.moveTo(idx, true, true, target);
				dispatchEvent(target, -111, 0, target);
			} else {
				target.values[2] = idx;
			}
			return;
		}
		// Other panels pick the first child, in the direction of travel, whose delta from slots[7]
		// has the matching sign and which can be selected.
		int selected = -1;
		short[] delta = new short[2];
		Sprite[] children = (Sprite[]) target.slots[4];
		if (count == 1) {
			for (int i = 0; i < target.values[1]; i++) {
				Game.computeDelta(delta, children[i], true, (Sprite) target.slots[7]);
				if (delta[1] > 0
						&& ObjectUtil.isSelectable(children[i])) {
					selected = i;
					break;
				}
			}
		} else {
			for (int i = target.values[1] - 1; i >= 0; i--) {
				Game.computeDelta(delta, children[i], false, (Sprite) target.slots[7]);
				if (delta[1] < 0
						&& ObjectUtil.isSelectable(children[i])) {
					selected = i;
					break;
				}
			}
		}
		if (selected >= 0) {
			// Children of type 149 scroll by whole steps; for example, with step 8 and
			// surface.dirty 2, a forward move shifts by 10 and a backward move by -10.
			if (children[selected] instanceof Sprite
					&& ObjectUtil.hasType(((Sprite) children[selected]).type,
							(short) 149)) {
				surface = (Sprite) children[selected].slots[2];
				loader = (Sprite) target.slots[7];
				total = ColoredLine.stepOf(surface);
				Game.shift((short) 0,
						(short) (count * ((byte) surface.dirty + total)), loader);
			} else {
				Game.focus(children[selected],
						count == 1, (Sprite) target.slots[7]);
			}
			thesimspool.relayout(target);
			dispatchEvent(target, -111, 0, target);
		}
	}

	/**
	 * A panel is busy unless both slots[4] and slots[5] report active.
	 */
	private static boolean isBusy(Sprite panel) {
		if (Game.isActive((Sprite) panel.slots[5])
				&& Game.isActive((Sprite) panel.slots[4])) {
			return false;
		}
		return true;
	}

	public Sprite target;

	/**
	 * Maps directional actions 1 to 4 onto directions 0, 2, 1, 3; the result is always false, so
	 * callers never see the action as consumed.
	 */
	private static boolean handleAction(int action, Sprite world) {
		switch (world.type) {
		case 109:
			// Type 109 takes input only while values[0] is -1, slots[1] is unlocked, and nothing
			// is queued under slots[0].slots[7].
			if (world.values[0] == -1
					&& !ColoredLine.isLocked((Sprite) world.slots[1])
					&& ObjectUtil.countOf((Sprite) ((Sprite) world.slots[0]).slots[7]) == 0) {
				if (action == 1)
					ColoredLine.moveTo(0,
							true, (Sprite) world.slots[1]);
				else if (action == 2)
					ColoredLine.moveTo(2,
							true, (Sprite) world.slots[1]);
				else if (action == 3)
					ColoredLine.moveTo(1,
							true, (Sprite) world.slots[1]);
				else if (action == 4)
					ColoredLine.moveTo(3,
							true, (Sprite) world.slots[1]);
				ColoredLine.setOffset(action,
						0, 0, (Sprite) ((Sprite) world.slots[2]).slots[3]);
			}
			break;
		// Type 24 records the action on slots[13] and passes it on to the child chosen by
		// values[5].
		case 24:
			Sprite tmpSprite15 = (Sprite) world.slots[13];
			tmpSprite15.values[4] = action;
			tmpSprite15.values[5] = 0;
			Sprite tmpSprite7 = ((Sprite[]) world.slots[10])[world.values[5]];
			handleAction(action, tmpSprite7);
			break;
		case 67:
			if (action == 1) {
				ObjectUtil.setDirection(0,
						true, (Sprite) world.slots[1]);
			} else if (action == 2) {
				ObjectUtil.setDirection(2,
						true, (Sprite) world.slots[1]);
			} else if (action == 3) {
				ObjectUtil.setDirection(1,
						true, (Sprite) world.slots[1]);
			} else if (action == 4) {
				ObjectUtil.setDirection(3,
						true, (Sprite) world.slots[1]);
			}
			break;
		case 173:
			// Action 5 sets the dirty flag only while slots[1] is not animating and nothing is
			// queued.
			if (action == 5
					&& !thesimspool.isAnimating((Sprite) world.slots[1])
					&& ObjectUtil.countOf((Sprite) ((Sprite) world.slots[0]).slots[7]) == 0) {
				world.dirty = (short) 1;
			}
			break;
		default:
			return false;
		}
		return false;
	}

	/**
	 * Runs the load in stages keyed by the low byte of dirty (1, then 2 or 3, then 4, then 6), so
	 * a load stopped partway can resume at the stage it reached.
	 */
	public static void loadState(Sprite target) {
		Sprite aux3;
		Sprite aux4;
		int aux;
		int i;

		aux3 = (Sprite) target.slots[0];
		Game.prepare(aux3);
		aux4 = (Sprite) aux3.slots[0];
		// The frame is set only in stage 1, indexing slots[2] with enabled.
		if ((byte) target.dirty == 1) {
			ObjectUtil.setFrame(((int[]) aux3.slots[2])[target.enabled],
					aux4);
		}
		target.slots[1] = aux4;
		if ((byte) target.dirty == 1) {
			aux = hasEntries(target) ? 2 : 3;
			target.dirty = (short) aux;
		}
		// aux stays 0 unless stage 3 runs in this call, so a stage-4 entry without it reads no
		// values.
		aux = 0;
		if ((byte) target.dirty == 3) {
			// Removes as many slots as were counted at the start; the next counts read whatever
			// comes after them.
			int skipped = ColoredLine.countSlots(target);
			for (i = 0; i < skipped; i++) {
				ColoredLine.removeSlot(target);
			}
			aux = ColoredLine.countSlots(target);
			target.values[3] = aux;
			target.slots[3] = new Object[target.values[3]];
			target.values[4] = ColoredLine.countSlots(target);
			target.slots[4] = new Object[target.values[4]];
			target.values[2] = 0;
			target.values[0] = 0;
			target.dirty = (short) 4;
		}
		if ((byte) target.dirty == 4) {
			while (target.values[0] < aux) {
				((Object[]) target.slots[3])[target.values[0]] = readValue(
						(byte) 0, true, true, target);
				target.values[0]++;
			}
			target.values[1] = 0;
			// slots[4] is sized in stage 3 and then dropped here; only the values read into
			// slots[3] are kept.
			target.slots[4] = null;
			target.dirty = (short) 6;
		}
		// The temporary reference to slots[1] is cleared before the optional gc so the loaded
		// frame can be reclaimed.
		target.slots[1] = null;
		if (thesimspool.lowMemory) {
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * A failed close is only printed; the stream reference is cleared either way.
	 */
	public static void closeStream(Sprite world) {
		try {
			((InputStream) world.slots[2]).close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		world.slots[2] = null;
	}

	public static void scheduleMove(int column, int row, boolean play,
			Sprite viewWidth) {
		ColoredLine.move(column, row, play, -1,
				viewWidth);
	}

	/**
	 * Reflects target's centre about background: with centre 50 and background 30 the range starts
	 * at 70.
	 */
	public static void mirror(Sprite background, Sprite target) {
		Sprite textTarget = (Sprite) getParent((Sprite) ((Sprite) Game.getState().slots[9]).slots[7]).slots[6];
		boolean onEvent = textTarget.values[9] == 0;
		int tmpInt = ((Sprite) target.slots[3]).values[1] + (((Sprite) target.slots[3]).values[1] - background.values[1]);
		int tmpInt1 = ((Sprite) target.slots[3]).values[3] + (((Sprite) target.slots[3]).values[3] - background.values[3]);
		Game.setRange(0, tmpInt, tmpInt1, onEvent, true,
				(Sprite) getParent((Sprite) ((Sprite) Game.getState().slots[9]).slots[7]).slots[5]);
	}

	/**
	 * Puts every sub-object back to index -1 and phase 0 before the panel is rebuilt and shown.
	 */
	public static void reset(Sprite state) {
        Sprite tmpSprite7;
        setEnabled(false, (Sprite) state.slots[28]);
        tmpSprite7 = (Sprite) state.slots[23];
        tmpSprite7.slots[0] = null;
        tmpSprite7.values[0] = -1;
        ColoredLine.clearSlot((Sprite) state.slots[23]);
        thesimspool.setPhase(0, (Sprite) state.slots[23]);
        tmpSprite7 = (Sprite) state.slots[24];
        tmpSprite7.slots[0] = null;
        tmpSprite7.values[0] = -1;
        ColoredLine.clearSlot((Sprite) state.slots[24]);
        thesimspool.setPhase(0, (Sprite) state.slots[24]);
        tmpSprite7 = (Sprite) state.slots[22];
        tmpSprite7.slots[0] = null;
        tmpSprite7.values[0] = -1;
        thesimspool.setPhase(0, (Sprite) state.slots[22]);
        tmpSprite7 = (Sprite) state.slots[27];
        short count = 0;
        // Counts the linked list first so the loop that disables children does not depend on the
        // list staying intact while it runs.
        for (Sprite node = (Sprite) tmpSprite7.slots[3]; node != null; node = (Sprite) node.slots[0]) {
            count++;
        }
		for(int i = 0; i < count; i++){
			setEnabled(false, thesimspool.childAt(i, (Sprite) state.slots[27]));
		}
        state.values[9] = 0;
        for(int i = 0; i < 5; i++){
			tmpSprite7 = ((Sprite[]) state.slots[26])[i];
			tmpSprite7.slots[0] = null;
			tmpSprite7.values[0] = -1;
			thesimspool.setPhase(0, ((Sprite[]) state.slots[26])[i]);
		}
		tmpSprite7 = (Sprite) state.slots[25];
		tmpSprite7.slots[0] = null;
        tmpSprite7.values[0] = -1;
        thesimspool.setPhase(0, (Sprite) state.slots[25]);
        Game.flush((Sprite) state.slots[15]);
        rebuildPanel(state);
		// Type 18 is shown as an overlay; every other type replaces the screen.
		if (state.type != 18) {
			thesimspool.showScreen(state);
		} else {
			thesimspool.showOverlay(state);
		}
	}

	/**
	 * Looks through only the first five entries of slots[0]; returns -1 when none match.
	 */
	public static int indexOf(short entry, Sprite target) {
		for (int i = 0; i < 5; i++) {
			if (entry == ((short[]) target.slots[0])[i])
				return i;
		}
		return -1;
	}

	public static void rebuildPanel(Sprite state) {
		Game panelOne;
		Game panelTwo;
		Sprite tmpSprite7;

		panelOne = new Game();

		// values[13] picks the text source: 2 joins the session text with entry 29, 3 uses a
		// pending entry or a frame-based one, and anything else picks entry 15 or 16 at random.
		if (2 == state.values[13]) {
			panelTwo = (Game) ObjectUtil.pick(29, (Sprite) state.slots[2]);
			thesimspool.append(((Game) ((Sprite) thesimspool.getSession().slots[2]).slots[3]).chars,
					panelOne);
			thesimspool.append(panelTwo.chars, panelOne);
		} else if (3 == state.values[13]) {
			tmpSprite7 = (Sprite) thesimspool.getSession().slots[2];
			if (ObjectUtil.hasPending(tmpSprite7)) {
				panelTwo = (Game) ObjectUtil.pick(
						23 + findLastSetIndex(tmpSprite7), (Sprite) state.slots[2]);
				// The pending head is used up so it is shown only once.
				ColoredLine.popHead(tmpSprite7);
			} else {
				panelTwo = (Game) ObjectUtil.pick(
						17 + mapFrameToIndex(tmpSprite7), (Sprite) state.slots[2]);
			}
			ObjectUtil.merge(panelTwo, panelOne);
		} else {
			panelTwo = (Game) ObjectUtil.pick(
					15 + randomInRange((short) 0, (short) 1), (Sprite) state.slots[2]);
			ObjectUtil.merge(panelTwo, panelOne);
		}
		((Sprite) state.slots[15]).values[6] = 3000;
		Game.render(panelOne, null, (Sprite) state.slots[15]);
		Game.flush((Sprite) state.slots[15]);
	}

	/**
	 * Copies only the first three elements; both arrays need at least three.
	 */
	public static short[] copyInto(short[] source, short[] target) {
		target[0] = source[0];
		target[1] = source[1];
		target[2] = source[2];
		return target;
	}

	/**
	 * Clears dirty for every type except 60 and 74; some types also reset related state.
	 */
	public static void resetState(Sprite world) {
		switch (world.type) {
		case 17:
			world.dirty = (short) 0;
			world.values[1] = -1;
			attach((Sprite) world.slots[0]);
			break;
		case 201:
			world.dirty = (short) 0;
			((Sprite) getParent(
					(Sprite) ((Sprite) Game.getState()
							.slots[9]).slots[7])
							.slots[1]).enabled = (short) 0;
			break;
		case 162:
			world.dirty = (short) 0;
			((Sprite) getParent(
					(Sprite) ((Sprite) Game.getState()
							.slots[9]).slots[7])
							.slots[3]).values[2] = 0;
			break;
		case 204:
			world.dirty = (short) 0;
			ColoredLine.setPaused(false, world);
			break;
		case 60:
		case 74:
		    break;
		case 62:
		    world.dirty = (short) 0;
		    break;
		case 45:
		    world.dirty = (short) 0;
		    resetState((Sprite) ((Sprite) Game.getState().slots[9]).slots[10]);
		    break;
		default:
		    world.dirty = (short) 0;
		    return;
		}
	}

	private static int extractBits(Sprite sprite, Sprite world) {
		int tmpInt7;
		tmpInt7 = Game.depthOf(sprite);
		// Reads the 2-bit field for the sprite's depth from values[7]; at depth 2 this takes bits
		// 4 and 5, so 0x30 gives 3.
		return (3 << ((tmpInt7) * 2) & world.values[7]) >> ((tmpInt7) * 2);
	}

	public static void commitDrop(Sprite state) {
		int idx;
		Sprite target;
		Sprite target2;
		Sprite current;
		thesimspool.beginDrop(state);
		// values[8] equal to 1 places the drop with the slots[15] weight, or 0 when slots[15] is
		// null; any other value releases it.
		if (state.values[8] == 1) {
			short drop = 0;
			if ((Sprite) state.slots[15] != null) {
				drop = Game.getWeight((Sprite) ((Sprite) state.slots[15]).slots[9]);
			}
			thesimspool.placeAt((Sprite) state.slots[19], 0, drop);
		} else {
			ColoredLine.release((Sprite) state.slots[19]);
		}
		if ((Sprite) state.slots[7] != null) {
			idx = state.values[7];
			target = ObjectUtil.getChild(idx,
					(Sprite) state.slots[19]);
			ObjectUtil.setFlag(state.values[7], false,
					(Sprite) state.slots[19]);
			thesimspool.relayout((Sprite) state.slots[19]);
			thesimspool.setVisible(false, target);
			setEnabled(false, (Sprite) state.slots[7]);
			// update the item at the location it was dropped.
			target = (Sprite) state.slots[19];
			target2 = (Sprite) ((Sprite) state.slots[7]).slots[2];
			current = (Sprite) target.slots[1];
			// Moves the dropped item to the front of target2's list only when the target list has
			// more than one node and it is a different list; the tail is set when target2 was
			// empty.
			if ((Sprite) current.slots[2] != (Sprite) current.slots[3] && target != target2) {
				removeFromList(target, current);
				Sprite next = (Sprite) target2.slots[0];
				if (next == null) {
					current.slots[2] = target;
				}
				target.slots[0] = next;
				target2.slots[0] = target;
			}
			refreshUnlessExcluded(target);
		}
	}

	public static void attach(Sprite target) {
		thesimspool.attachTo(target, (Sprite) Game.getState().slots[6]);
	}

	/**
	 * Lays children left to right; if they overflow the panel less padding, source is pinned to
	 * the right edge and the visible width is cut to whole children.
	 */
	public static void arrange(Sprite target, int padding) {
		Sprite source;
		Sprite source2;
		Sprite lastTarget;
		Sprite anchor;
		Sprite view;
		int runningX, totalWidth;
		int panelWidth, nonLast, eligible;
		source = thesimspool.childAt(0, target);
		source2 = thesimspool.childAt(1, target);
		anchor = thesimspool.childAt(0, source);
		view = thesimspool.childAt(1, source);
		panelWidth = Game.getWeight(target);
		eligible = Game.getWeight(source);
		target.slots[5] = anchor;
		target.slots[6] = view;
		target.slots[7] = source2;
		runningX = 0;
		totalWidth = target.values[1];
		for (int i = 0; i < totalWidth; i++) {
			lastTarget = ((Sprite[]) target.slots[4])[i];
			nonLast = Game.getWeight(lastTarget);
			Game.addChild(source2, lastTarget);
			short shifted = thesimspool.topOf(lastTarget);
			thesimspool.setPosition(shifted, (short) runningX, lastTarget);
			runningX += nonLast;
		}
		if (runningX > panelWidth - padding) {
			thesimspool.setPosition(thesimspool.topOf(source), (short) (panelWidth - eligible), source);
			nonLast = 0;
			eligible = Game.getWeight(source);
			short reserved = (short) padding;
			if (eligible > reserved) {
				reserved = (short) eligible;
			}
			eligible = panelWidth - reserved;
			for (int i = 0; i < totalWidth; i++) {
				lastTarget = ((Sprite[]) target.slots[4])[i];
				padding = Game.getWeight(lastTarget);
				if (nonLast + padding <= eligible) {
					nonLast += padding;
				} else {
					if (lastTarget instanceof Sprite
							&& ObjectUtil.hasType(((Sprite) lastTarget).type,
									(short) 149)) {
						totalWidth = ColoredLine.stepOf(
								(Sprite) lastTarget.slots[2]);
						// A partly visible type-149 child adds whole steps only; 37 free with step
						// 8 adds 32.
						nonLast += (eligible - nonLast) / totalWidth * totalWidth;
					}
					break;
				}
			}
			// If not even the first child fits, the width falls back to the panel width minus
			// reserved.
			if (nonLast > 0) {
				eligible = nonLast;
			}
		} else {
			eligible = panelWidth;
		}
		runningX = eligible;
		ObjectUtil.setSize(heightOf(target), (short) runningX, source2);
		Game.sync(target);
	}

	/**
	 * Clears slots[7].values[1] before placing, then adds the slots[6] deltas to values[10..12].
	 */
	public static void applyMotion(Sprite target, Sprite motion) {
		((Sprite) motion.slots[7]).values[1] = 0;
		ColoredLine.place(((Sprite) motion.slots[7]).values[0],
				((Sprite) motion.slots[7]).values[1],
				((Sprite) motion.slots[7]).values[2], target);
		int[] values = target.values;
		int dx = ((Sprite) motion.slots[6]).values[0];
		int dy = ((Sprite) motion.slots[6]).values[1];
		int dz = ((Sprite) motion.slots[6]).values[2];
		values[10] = dx + target.values[10];
		target.values[11] = target.values[11] + dy;
		target.values[12] = target.values[12] + dz;
		ColoredLine.invalidate(target);
	}

	// Moves the zero-terminated text left by count characters, starting at index.
	public static void shiftLeft(int index, int count, Game text) {
		// Copies the terminating 0 too; text must contain a 0 at or after index + count.
		do {
			text.chars[index] = text.chars[index + count];
		} while (text.chars[index++] != 0);
	}

	public static int max(int before, int after) {
		if (before > after)
			return before;
		return after;
	}

	/**
	 * The overlay is shown only while the global flag is set, the mode is 5, 6 or 7, and the
	 * current item is dirty.
	 */
	public static void updateOverlay(Sprite am) {
		boolean aux;
		Sprite tmpSprite7;
		tmpSprite7 = (Sprite) ((Sprite) am.slots[13]).slots[1];
		if (((Sprite) ((Sprite) Game.getState().slots[9]).slots[17]).enabled != 0) {
			int mode = ObjectUtil.countOf((Sprite) am.slots[13]);
			if ((mode == 5 || mode == 6 || mode == 7)
					&& tmpSprite7.dirty != 0) {
				aux = true;
			} else {
				aux = false;
			}
		} else {
			aux = false;
		}
		if (aux) {
			tmpSprite7 = (Sprite) tmpSprite7.slots[1];
			ObjectUtil.setPosition(
					ObjectUtil.locate(tmpSprite7.values[4],
							am),
					scaleByFixed(tmpSprite7.values[6],
							am),
					(Sprite) am.slots[6]);
		}
		setEnabled(aux, (Sprite) am.slots[6]);
	}

	// Draws the image region clipped to the canvas, mirrored as requested.
	public static void drawClipped(Sprite resource, short x, short y,
			short destX, short destY, short v, short width, boolean offsetX,
			boolean offsetY, Sprite canvas) {
		short clipX;
		short clipY;
		short clipW;
		short clipH;
		short frameX;
		short frameY;
		int transform;
		Image frameImg;

		transform = 0;

		// When canvas.dirty is 0 the frame is cut to the canvas rectangle; otherwise it is drawn
		// unclipped.
		frameX = (short) (x + canvas.index);
		frameY = (short) (y + canvas.originX);
		clipX = frameX;
		clipY = frameY;
		clipW = v;
		clipH = width;
		if (canvas.dirty == 0) {
			short tmpX = canvas.offsetY;
			short tmpY = canvas.width;
			int tmpW = tmpX + canvas.visible;
			int tmpH = tmpY + canvas.offsetX;
			clipX = frameX;
			clipY = frameY;
			clipW = v;
			clipH = width;
			if (tmpX > frameX)
				clipX = tmpX;
			if (tmpY > frameY)
				clipY = tmpY;
			if (tmpW > frameX + v) {
				tmpW = frameX + v;
			}
			if (tmpH > frameY + width) {
				tmpH = frameY + width;
			}
			clipW = (short) (tmpW - clipX);
			clipH = (short) (tmpH - clipY);
		}
		// Stops when nothing is left after clipping.
		if (clipW <= 0 || clipH <= 0) {
			return;
		}
		int ax, ay;
		short tmpClipX = clipX;
		short tmpClipY = clipY;
		short tmpClipWidth = clipW;
		// Mirroring uses the transform flags for drawRegion; the source offset is measured from
		// the opposite edge, so the clipped part still lines up.
		if (offsetX) {
			transform = 2;
			ax = destX + (frameX + v - (tmpClipX + tmpClipWidth));
		} else {
			ax = destX + (tmpClipX - frameX);
		}
		if (offsetY) {
			transform |= 0x1;
			ay = destY + (frameY + width - (tmpClipY + clipH));
		} else {
			ay = destY + (tmpClipY - frameY);
		}
		frameImg = thesimspool.imageOf(resource);
		thesimspool.setClip(tmpClipX, tmpClipY, tmpClipWidth, clipH, canvas);
		if (transform != 0) {
			((Graphics) canvas.slots[7]).drawRegion(frameImg,
					ax, ay, tmpClipWidth, clipH, transform, tmpClipX, tmpClipY, 20);
		} else {
			((Graphics) canvas.slots[7]).drawImage(frameImg,
					tmpClipX - ax, tmpClipY - ay, 20);
		}
	}

	public static short[] copy(short[] source) {
		short[] temp;
		temp = new short[2];

		temp[0] = source[0];
		temp[1] = source[1];

		return temp;
	}

	// Fills target with the codes that follow the given code and returns their number.
	public static int getSubcodes(int bits, int[] target, Sprite am) {
		int count = 0;

		switch (bits) {
		case -2145255361:
			count = 1;
			target[0] = 262152;
			break;
		case -2144927679:
		case -2144763838:
			count = 1;
			target[0] = -2145091520;
			break;
		case 32769:
			count = 1;
			target[0] = 131076;
			break;
		case 98307:
			count = 1;
			target[0] = -2145255361;
			break;
		case 360459:
			target[0] = 393228;
			count = 2;
			target[1] = 1146915;
			break;
		case 393228:
			target[0] = -2144763838;
			count = 2;
			target[1] = -2145255361;
			break;
		case 425997:
			count = 1;
			target[0] = -2145255361;
			break;
		case 655380:
			target[0] = primaryCode((Sprite) thesimspool.getSession().slots[2]);
			count = 2;
			target[1] = thesimspool.secondaryCode((Sprite) thesimspool.getSession().slots[2]);
			break;
		case 1146915:
			count = 1;
			target[0] = -2145255361;
			break;
		case 1179684:
		case 1245222:
		case 1277991:
		case 1310760:
		case 1343529:
		case 1376298:
		case 1409067:
		case 1441836:
		case 1507374:
		case 1540143:
		case 1572912:
		case 1703988:
		case 1736757:
		case 1769526:
		case 1835064:
		case 1867833:
		case 1900602:
		case 1933371:
		case 1966140:
		case 2031678:
			target[0] = -2145255361;
			target[1] = -2145091520;
			target[2] = 163845;
			target[3] = -2144927679;
			target[4] = 131076;
			count = 6;
			target[5] = 98307;
			break;
		case 1474605:
			target[0] = -2145255361;
			target[1] = -2145091520;
			target[2] = 163845;
			target[3] = -2144927679;
			target[4] = 131076;
			target[5] = 98307;
			target[6] = 655380;
			target[7] = 688149;
			target[8] = 720918;
			target[9] = 753687;
			target[10] = 786456;
			target[11] = 819225;
			target[12] = 851994;
			target[13] = 884763;
			target[14] = 917532;
			target[15] = 950301;
			target[16] = 983070;
			target[17] = 1015839;
			target[18] = 1048608;
			target[19] = 1081377;
			count = 21;
			target[20] = 1114146;
			break;
		case 1605681:
		case 1802295:
			target[0] = -2145255361;
			target[1] = -2145091520;
			target[2] = 163845;
			target[3] = -2144927679;
			target[4] = 131076;
			target[5] = 98307;
			count = 7;
			target[6] = 327690;
			break;
		case 1638450:
			target[0] = -2145255361;
			target[1] = -2145091520;
			target[2] = 163845;
			target[3] = -2144763838;
			target[4] = 294921;
			target[5] = 98307;
			target[6] = 360459;
			target[7] = 393228;
			target[8] = 425997;
			target[9] = 1146915;
			count = 11;
			target[10] = 655380;
			break;
		case 1998909:
			count = 1;
			target[0] = -2145255361;
			break;
		default:
			break;
		}
		return count;
	}

	/**
	 * Type 6 runs the full refresh only in mode 0 or 3; other types are just marked enabled.
	 */
	public static void refresh(Sprite target) {
		Sprite temp2;
		int i;

		switch (target.type) {
		case 6:
			if (ObjectUtil.getMode((Sprite) target.slots[0]) == 0
					|| 3 == ObjectUtil.getMode((Sprite) target.slots[0])) {
				refresh((Sprite) target.slots[0]);
				temp2 = (Sprite) ((Sprite) Game.getState().slots[9]).slots[8];
				// Both loops run until the scan returns -1; each pass must assign or remove an
				// entry, or the loop never ends.
				do {
					i = thesimspool.nextPending(temp2);
					if (-1 == i)
						break;
					Game.assign(i, ((int[]) temp2.slots[8])[i], temp2);
				} while (true);
				temp2 = (Sprite) ((Sprite) Game.getState().slots[9]).slots[8];
				do {
					i = Game.nextIndex(temp2);
					if (-1 == i)
						break;
					Game.removeAt(i, temp2);
				} while (true);
				temp2 = (Sprite) thesimspool.getSession().slots[2];
				while (ObjectUtil.hasPending(temp2)) {
					ColoredLine.popHead(temp2);
				}
				if (canSelect((Sprite) target.slots[0]))
					refreshItems(target);
			}
			break;
		default:
			target.enabled = (short) 1;
			break;
		}
	}

	/**
	 * True only when done, in mode 0, and in a row from 0 to 2.
	 */
	public static boolean canSelect(Sprite world) {
		if (Game.isDone(world)
				&& ObjectUtil.getMode(world) == 0
				&& ColoredLine.rowOf(world) > -1
				&& ColoredLine.rowOf(world) < 3) {
			return true;
		}
		return false;
	}
    
  	/**
  	 * Swaps recorder with its paired node (slots[1] with the first of slots[4], slots[3] with the
  	 * second) and updates which slot owns recorder.
  	 */
  	public static void rotate(Sprite recorder, Sprite target) {
        int currentIdx;
        int nodeIdx;
        Sprite nodeBefore;
        Sprite nodeAfter;
        Sprite currentNode;
        
        if (recorder == (Sprite) target.slots[1]) {
            nodeAfter = ((Sprite[]) target.slots[4])[0];
        } else if (recorder == ((Sprite[]) target.slots[4])[0]) {
            nodeAfter = (Sprite) target.slots[1];
        } else if (recorder == (Sprite) target.slots[3]) {
            nodeAfter = ((Sprite[]) target.slots[4])[1];
        } else {
            nodeAfter = (Sprite) target.slots[3];
        }

        nodeIdx = nodeAfter.values[0];
        nodeBefore = thesimspool.slotAt(nodeIdx, target);
        currentIdx = recorder.values[0];
        currentNode = thesimspool.slotAt(currentIdx, target);
        if (currentIdx != nodeIdx && thesimspool.isOccupied(nodeBefore) && nodeAfter == ((Sprite[])target.slots[5])[nodeIdx]) {
            thesimspool.detach(nodeAfter, target);
        }
        if (((Sprite[]) target.slots[5])[currentIdx] != recorder
                && thesimspool.isLinked(currentNode)) {
            refreshUnlessExcluded(currentNode);
        }
        if (!thesimspool.isOccupied(currentNode)
                && currentNode.counters[1] == 0) {
            thesimspool.clear(currentNode);
        }
        ((Sprite[]) target.slots[5])[currentIdx] = recorder;
        if (thesimspool.isLinked(currentNode)) {
            ObjectUtil.link(recorder, currentNode);
        } else if (thesimspool.isOccupied(currentNode)) {
            ColoredLine.dropAt(currentIdx, target);
        } else {
            thesimspool.rebuild(target);
        }
    }

  	public static void setMode(boolean engage, Sprite world) {
        if (engage) {
            ObjectUtil.setState((byte) 1, world);
        } else {
            ObjectUtil.setState((byte) 0, world);
        }
    }
}
