/*
 * Sprite is one record type used for many kinds of game object, each picked by a numeric kind
 * code. Every constructor branches on its kind argument, calls Game.setup with a code and three
 * counts, and then fills the public slots, counters and values arrays and the short fields that
 * kind uses. In each constructor here, the slots, counters and values indices used after the setup
 * call stay below its second, third and fourth arguments, in that order, so changing a kind's
 * layout means changing both places. paint, readState and syncProperty switch on type to draw a
 * kind, restore it from a stream, or save and load its rectangle, and kinds without their own
 * branch fall through to shared helpers. Many constructors build child Sprites, so creating one
 * object can recursively create a whole tree of them.
 */
import java.util.Vector;

/**
 * The short fields mean different things per kind. For a kind-149 text box, offsetX, offsetY,
 * width and enabled hold the box position and size, index holds the alignment and counters[0] the
 * line count. For a kind-78 scene, counters[1] is the vertical scroll that is subtracted from
 * every y it draws.
 */
public class Sprite
{
   /**
    * Per-kind integer storage. Kinds 87 and 25 keep 16.16 fixed-point numbers here, rescaled with
    * a shift of 16 after each long multiply.
    */
   public int[] values;
   /**
    * Per-kind references such as child Sprites, arrays, Game text objects, Vectors or Strings.
    * Each is cast back to the type its kind stored at that index, so reading a slot as another
    * type throws ClassCastException.
    */
   public Object[] slots;
   /**
    * Small per-kind numbers and flags; kinds 47 and 96 fill them from booleans and bytes in
    * readState.
    */
   public short[] counters;
   /**
    * The kind code tested by paint, readState and syncProperty; the constructors here never assign
    * it directly.
    */
   public short type;
   public short originX;
   public short offsetX;
   public short offsetY;
   public short index;
   public short width;
   public short enabled;
   /**
    * Used as 0 or 1. For kind 149 a nonzero value enables line-by-line drawing in paint, and kind
    * 192 starts with it set.
    */
   public short visible;
   /**
    * A flag or small count depending on kind. Kind 66 stores a byte read from the stream here, and
    * kind 73 the number of codes it keeps. When a Sprite serves as a font for a text box, paint
    * adds its value, cast to byte, as spacing between lines.
    */
   public short dirty;

   /**
    * Builds one of three kinds from two integers. Kind 192 stores them in values[0] and values[1],
    * and kind 38 hands them to ObjectUtil.initList. Any other code becomes a kind 153 that keeps
    * second in values[0] and, when first is nonzero, an int array of length first in slots[0].
    */
   public Sprite(int first, int second, int kind)
   {
      if (kind != 192)
      {
         if (kind != 38)
         {
            Game.setup((short) 153, 1, 0, 2, this);
            slots[0] = null;
            values[0] = second;
            if (first != 0)
            {
               // A zero length leaves slots[0] null rather than holding an empty array.
               slots[0] = new int[first];
            }
            return;
         }
         Game.setup((short) 38, 1, 0, 0, this);
         ObjectUtil.initList(first, second, this);
         return;
      }
      // Each entry of the kind-78 slots[8] array is built here from its position and group value;
      // values[3] always starts at 7 and visible at 1.
      Game.setup((short) 192, 0, 0, 5, this);
      visible = 1;
      values[0] = first;
      values[1] = second;
      values[3] = 7;
   }

   /**
    * Builds a kind from its code alone. Some codes share one layout and map to a single setup
    * code: 9, 46 and 206 to 9; 13 and 24 to 13; 18, 122 and 126 to 126; 31, 89 and 200 to 31; 80,
    * 83 and 94 to 83; 110 and 146 to 110; and 147 and 196 to 196. Any code not listed builds a
    * kind 215.
    */
   public Sprite(int type)
   {
      switch (type)
      {
      case 1:
         // Kind 1 gets seven three-element int arrays, an 11- and a 12-element array and a 3x3
         // grid in slots[9]. ColoredLine.reset runs only after every slot is filled.
         Game.setup((short) 1, 10, 0, 4, this);
         slots[3] = new int[3];
         slots[2] = new int[3];
         slots[4] = new int[3];
         slots[6] = new int[3];
         slots[7] = new int[3];
         slots[5] = new int[3];
         slots[0] = new int[11];
         slots[9] = new int[3][3];
         slots[8] = new int[3];
         slots[1] = new int[12];
         ColoredLine.reset(this);
         break;

      case 2:
         Game.setup((short) 2, 0, 0, 0, this);
         break;

      case 4:
         {
            Game.setup((short) 4, 10, 5, 2, this);
            EntityBehavior.initState(this);
            // The millisecond clock is narrowed to int, which keeps only its low 32 bits, and is
            // stored in the shared globals before the kind-81 child is created and entered.
            int curTime = (int) System.currentTimeMillis();
            thesimspool.globals.values[0] = curTime;
            slots[9] = new Sprite(81);
            ColoredLine.enter((Sprite) slots[9]);
            // Registration comes last, once slots[9] holds its entered child.
            thesimspool.registerMain(this);
            break;
         }

      case 6:
         Game.setup((short) 6, 1, 0, 2, this);
         values[0] = 0;
         values[1] = -1;
         // values[1] starts at -1, and slots[0] holds a kind-208 child with its own tables.
         slots[0] = new Sprite(208);
         break;

      case 8:
         Game.setup((short) 8, 0, 0, 0, this);
         break;

      case 9:
      case 46:
      case 206:
         // Codes 9, 46 and 206 all get the kind-9 layout here, whereas the two-integer constructor
         // gives 46 and 206 layouts of their own. index is set to -1 after Game.clear, so that is
         // the value left.
         Game.setup((short) 9, 4, 1, 0, this);
         Game.clear(this);
         this.index = -1;
         break;

      case 10:
         Game.setup((short) 10, 7, 0, 5, this);
         EntityBehavior.initScreenBase(this);
         values[4] = 1;
         break;

      case 11:
         {
            // Kind 11 holds a kind-93 child in slots[0] and an array of one kind-123 channel in
            // slots[1], and publishes itself as globals.slots[1]. The loop bound of 1 matches the
            // array length.
            Game.setup((short) 11, 2, 0, 0, this);
            slots[1] = null;
            slots[0] = new Sprite(93);
            thesimspool.globals.slots[1] = this;

            Sprite[] channels = new Sprite[1];
            for (int n = 0; n < 1; n++)
            {
               channels[n] = new Sprite(123);
            }

            slots[1] = channels;
            break;
         }

      case 12:
         Game.setup((short) 12, 22, 0, 9, this);
         ObjectUtil.initScreen(1, this);
         break;

      case 13:
      case 24:
         Game.setup((short) 13, 7, 0, 5, this);
         EntityBehavior.initScreenBase(this);
         break;

      case 17:
         Game.setup((short) 17, 3, 0, 3, this);
         slots[2] = null;
         slots[1] = null;
         values[1] = -1;
         // slots[2] is a 1x128 int table and slots[1] holds 1 to 6 in order. The kind-215 child in
         // slots[0] gets a back-reference to this object in its slots[4], as kinds 116 and 142
         // also do.
         slots[2] = new int[1][128];
         slots[1] = new int[6];
         ((int[]) slots[1])[0] = 1;
         ((int[]) slots[1])[1] = 2;
         ((int[]) slots[1])[2] = 3;
         ((int[]) slots[1])[3] = 4;
         ((int[]) slots[1])[4] = 5;
         ((int[]) slots[1])[5] = 6;
         slots[0] = new Sprite(215);
         ((Sprite) slots[0]).slots[4] = this;
         break;

      case 18:
      case 122:
      case 126:
         Game.setup((short) 126, 22, 0, 9, this);
         ObjectUtil.initScreen(1, this);
         break;

      case 19:
         {
            Game.setup((short) 19, 5, 0, 1, this);

            // Vector(0, 32) starts with no capacity and grows by 32 elements at a time.
            slots[3] = new Vector(0, 32);
            break;
         }

      case 20:
         Game.setup((short) 20, 20, 0, 7, this);
         Game.initScreen(this);
         break;

      case 22:
         Game.setup((short) 22, 0, 0, 0, this);
         break;

      case 25:
         {
            // Kind 25 keeps two 16.16 factors in values[6] and values[7], three kind-191 children
            // and a kind-64 child. Game.prepare runs after all the children exist, and the three
            // rotations are reset last.
            Game.setup((short) 25, 4, 0, 8, this);
            dirty = 1;
            offsetX = 1;
            values[2] = 0;
            values[1] = 0;
            int scale = ColoredLine.cosine(16, 0);
            values[6] = scale;
            // Dividing 2^62 by the cosine result and shifting right by 30 equals 2^32 divided by
            // it, which is its 16.16 reciprocal: a result of 65536 gives 2^46 >> 30 = 65536. The
            // division is done in long so the 2^62 numerator fits.
            int inverse = (int) (4611686018427387904L / ColoredLine.cosine(16, 0) >> 30);
            values[7] = inverse;
            values[0] = 0;
            values[3] = 0;
            slots[1] = new Sprite(191);
            slots[2] = new Sprite(191);
            slots[0] = new Sprite(191);
            slots[3] = new Sprite(64);
            values[4] = 0;
            values[5] = 0;
            Game.prepare(0, this);
            EntityBehavior.resetRotation((Sprite) slots[0]);
            EntityBehavior.resetRotation((Sprite) slots[1]);
            EntityBehavior.resetRotation((Sprite) slots[2]);
            break;
         }

      case 26:
         Game.setup((short) 26, 1, 0, 3, this);
         slots[0] = null;
         values[1] = 17;
         break;

      case 27:
         Game.setup((short) 27, 20, 0, 9, this);
         ObjectUtil.initScreen(1, this);
         break;

      case 28:
         Game.setup((short) 28, 0, 0, 1, this);
         values[0] = 0;
         break;

      case 30:
         Game.setup((short) 30, 1, 0, 3, this);
         slots[0] = null;
         values[1] = 17;
         break;

      case 31:
      case 89:
      case 200:
         Game.setup((short) 31, 19, 0, 7, this);
         Game.initScreen(this);
         break;

      case 33:
         Game.setup((short) 33, 0, 0, 1, this);
         dirty = 1;
         break;

      case 34:
         Game.setup((short) 34, 2, 0, 0, this);
         slots[1] = null;
         break;

      case 35:
         Game.setup((short) 35, 1, 0, 0, this);
         break;

      case 36:
         Game.setup((short) 36, 0, 0, 0, this);
         break;

      case 37:
         Game.setup((short) 37, 0, 0, 0, this);
         break;

      case 38:
         Game.setup((short) 38, 1, 0, 0, this);
         ObjectUtil.initList(0, 32, this);
         break;

      case 40:
         Game.setup((short) 40, 1, 0, 0, this);
         slots[0] = null;
         break;

      case 41:
         Game.setup((short) 41, 5, 1, 0, this);
         Game.clear(this);
         break;

      case 42:
         Game.setup((short) 42, 0, 0, 0, this);
         break;

      case 45:
         Game.setup((short) 45, 1, 0, 3, this);
         slots[0] = null;
         values[1] = 17;
         break;

      case 47:
         // Kind 47 gets fresh Game objects in slots[5] and slots[6] and a 20-int array in slots[8]
         // before ColoredLine.enter runs; readState later copies text into the slots[6] Game.
         Game.setup((short) 47, 9, 6, 5, this);
         Game.clear(this);
         this.index = -1;
         slots[8] = new int[20];
         slots[6] = new Game();
         slots[5] = new Game();
         ColoredLine.enter(this);
         break;

      case 48:
         Game.setup((short) 48, 3, 1, 0, this);
         Game.clear(this);
         break;

      case 50:
         Game.setup((short) 50, 35, 1, 0, this);
         EntityBehavior.initSlots(this);
         break;

      case 52:
         Game.setup((short) 52, 1, 0, 7, this);
         // The square of 76677 exceeds the int range, so it is formed as a long and shifted right
         // by 16 before narrowing, which gives 89711.
         values[0] = (int) ((long) 76677 * 76677 >> 16);
         values[2] = 321;
         values[1] = 792;
         values[3] = 0;
         values[4] = 0;
         ColoredLine.reset(this);
         break;

      case 53:
         Game.setup((short) 53, 5, 1, 0, this);
         Game.clear(this);
         this.index = -1;
         break;

      case 54:
         Game.setup((short) 54, 0, 0, 1, this);
         dirty = 1;
         break;

      case 56:
         Game.setup((short) 56, 2, 0, 0, this);
         break;

      case 58:
         {
            Game.setup((short) 58, 2, 0, 0, this);
            Game empty = new Game();
            Game base = new Game(Game.join(ColoredLine.text("").data, empty));
            // Each of the two kind-180 children gets a text made by joining a numbered Game (1 or
            // 2) with the shared base text, an array from ColoredLine.createBlobs and a count of
            // 4. The constructor called ignores its last argument and always sets up a kind 180.
            slots[0] = new Sprite(Game.join(new Game(1).data, base), ColoredLine.createBlobs(this), 4, 180);
            slots[1] = new Sprite(Game.join(new Game(2).data, base), ColoredLine.createBlobs(this), 4, 180);
            break;
         }

      case 59:
         Game.setup((short) 59, 21, 0, 9, this);
         ObjectUtil.initScreen(0, this);
         slots[20] = new Game[14];
         for (int n = 0; n < ((Game[]) slots[20]).length; n++)
         {
            ((Game[]) slots[20])[n] = null;
         }
         break;

      case 60:
         Game.setup((short) 60, 1, 0, 3, this);
         slots[0] = null;
         values[1] = 17;
         break;

      case 61:
         Game.setup((short) 61, 3, 0, 1, this);
         // slots[1] gets twenty kind-157 objects, while slots[0] (20 entries) and slots[2] (4
         // entries) start empty.
         slots[1] = new Sprite[20];
         slots[2] = new Sprite[4];
         slots[0] = new Sprite[20];
         for (int n = 0; n < 20; n++)
         {
            ((Sprite[]) slots[1])[n] = new Sprite(157);
         }
         break;

      case 62:
         Game.setup((short) 62, 1, 0, 3, this);
         slots[0] = null;
         values[1] = 17;
         break;

      case 64:
         Game.setup((short) 64, 0, 0, 3, this);
         values[0] = 0;
         values[1] = 0;
         values[2] = 0;
         break;

      case 65:
         Game.setup((short) 65, 0, 0, 1, this);
         dirty = 1;
         break;

      case 66:
         Game.setup((short) 66, 2, 0, 0, this);
         break;

      case 68:
         Game.setup((short) 68, 0, 0, 0, this);
         break;

      case 69:
         Game.setup((short) 69, 0, 0, 1, this);
         dirty = 1;
         break;

      case 70:
         Game.setup((short) 70, 20, 0, 9, this);
         ObjectUtil.initScreen(1, this);
         break;

      case 71:
         Game.setup((short) 71, 3, 0, 0, this);
         dirty = 0;
         break;

      case 72:
         Game.setup((short) 72, 2, 0, 2, this);
         Game.initTask(this);
         values[1] = -2;
         values[0] = 1998909;
         break;

      case 73:
         {
            Game.setup((short) 73, 1, 0, 0, this);
            slots[0] = null;
            // dirty is set to 5, the same as the number of codes copied into slots[0] below.
            dirty = 5;

            short[] languages = new short[5];

            languages[0] = 4;
            languages[1] = 5;
            languages[2] = 6;
            languages[3] = 8;
            languages[4] = 9;

            // slots[0] gets its own array filled element by element, not the local array.
            slots[0] = new short[5];

            for (int n = 0; n < 5; n++)
            {
               ((short[]) slots[0])[n] = languages[n];
            }
            break;
         }

      case 74:
         Game.setup((short) 74, 1, 0, 3, this);
         slots[0] = null;
         values[1] = 17;
         break;

      case 76:
         Game.setup((short) 76, 20, 0, 12, this);
         EntityBehavior.resetState(this);
         break;

      case 77:
         Game.setup((short) 77, 5, 0, 6, this);
         dirty = 0;
         break;

      case 78:
         {
            // Kind 78 has the largest layout, with 72 slots. The loops below cast and index
            // slots[8] as a Sprite[] of at least 16 entries, slots[20] as a Game[] of at least 16
            // and slots[5] as a boolean[] of at least 6 without creating them.
            // EntityBehavior.initSlots must therefore have stored those arrays.
            Game.setup((short) 78, 72, 2, 1, this);
            EntityBehavior.initSlots(this);

            slots[67] = ColoredLine.newMatrix(58, 4);

            slots[71] = new short[58][4];

            // Each row of this table is a three-short entry, and the row count comes from
            // thesimspool.rowCount. paint indexes rows past 57 when the table style is nonzero, so
            // rowCount must be at least 58 plus 21 times the largest style value.
            int rows = thesimspool.rowCount;
            short[][] lineColors = new short[rows][];
            for (int row = 0; row < rows; row++)
            {
               lineColors[row] = new short[3];
            }
            slots[70] = lineColors;

            // slots[55] holds nine sprites. paint indexes it by the values[1] of the aimed-at
            // entry, and the loop below keeps those values between 0 and 8.
            slots[55] = new Sprite[9];

            values[0] = 12189696;

            slots[57] = new Sprite(64);
            slots[58] = new Sprite(64);
            slots[59] = new Sprite(64);

            int byGroup;
            // byGroup is 1 when ColoredLine.showsBallNumbers returns false; it selects which
            // numbering the loop gives each entry.
            if (!ColoredLine.showsBallNumbers(this))
            {
               byGroup = 1;
            }
            else
            {
               byGroup = 0;
            }

            // With byGroup set, entry 0 gets 0, entries 1 to 7 get 1, entry 8 gets 8 and entries 9
            // to 15 get 3. Otherwise entries 0 to 8 keep their own number and entries 9 to 15 get
            // their number minus 8. Entry 12 therefore gets 3 under the first scheme and 4 under
            // the second.
            for (int slot = 0; slot < 16; slot++)
            {
               Sprite[] balls = (Sprite[]) slots[8];
               int kind;
               if (slot >= 16)
               {
                  kind = 10;
               }
               else if (byGroup != 0)
               {
                  if (slot == 0)
                  {
                     kind = 0;
                  }
                  else if (slot < 8)
                  {
                     kind = 1;
                  }
                  else if (slot == 8)
                  {
                     kind = 8;
                  }
                  else
                  {
                     kind = 3;
                  }
               }
               else if (slot < 9)
               {
                  kind = slot;
               }
               else
               {
                  kind = slot - 8;
               }
               // Each entry becomes a kind-192 object holding its position and chosen value, and
               // slots[20] gets a Game built from the same position, which paint draws as that
               // entry's label.
               balls[slot] = new Sprite(slot, kind, 192);
               ((Game[]) slots[20])[slot] = new Game(slot);
            }

            for (int flag = 0; flag < 6; flag++)
            {
               ((boolean[]) slots[5])[flag] = false;
            }

            // slots[6] is another kind-192 object, with position 17 and value 10; paint draws
            // slots[39] at its location while slots[13] is in state 5, 6 or 7.
            slots[6] = new Sprite(17, 10, 192);
            slots[60] = new Sprite(64);
            slots[56] = new Sprite(191);
            break;
         }

      case 79:
         Game.setup((short) 79, 20, 0, 12, this);
         EntityBehavior.resetState(this);
         break;

      case 80:
      case 83:
      case 94:
         Game.setup((short) 83, 0, 0, 0, this);
         break;

      case 81:
         Game.setup((short) 81, 21, 0, 1, this);
         break;

      case 84:
         Game.setup((short) 84, 23, 0, 9, this);
         ObjectUtil.initScreen(1, this);
         break;

      case 86:
         Game.setup((short) 86, 23, 0, 7, this);
         Game.initScreen(this);
         break;

      case 90:
         Game.setup((short) 90, 22, 0, 9, this);
         ObjectUtil.initScreen(1, this);
         break;

      case 91:
         Game.setup((short) 91, 9, 0, 1, this);
         // Two short-table slots of two rows each start with every row null, and values[0] starts
         // at 0.
         slots[8] = new short[2][];
         slots[7] = new short[2][];
         values[0] = 0;
         for (int n = 0; n < ((short[][]) slots[8]).length; n++)
         {
            ((short[][]) slots[8])[n] = null;
         }
         for (int n = 0; n < ((short[][]) slots[7]).length; n++)
         {
            ((short[][]) slots[7])[n] = null;
         }
         break;

      case 92:
         Game.setup((short) 92, 2, 0, 0, this);
         Game.clear(this);
         break;

      case 93:
         Game.setup((short) 93, 2, 0, 1, this);
         slots[0] = new Sprite[4];
         slots[1] = new int[4];
         break;

      case 96:
         Game.setup((short) 96, 5, 6, 0, this);
         Game.clear(this);
         this.index = -1;
         // counters[5] starts at -1; readState for kind 96 replaces it with a byte read from the
         // stream.
         counters[5] = -1;
         break;

      case 97:
         Game.setup((short) 97, 0, 0, 1, this);
         dirty = 1;
         break;

      case 99:
         Game.setup((short) 99, 7, 0, 6, this);
         EntityBehavior.initScreenBase(this);
         values[4] = 1;
         break;

      case 100:
         // All twelve values are zeroed explicitly, in interleaved order.
         Game.setup((short) 100, 0, 0, 12, this);
         values[0] = 0;
         values[4] = 0;
         values[8] = 0;
         values[1] = 0;
         values[5] = 0;
         values[9] = 0;
         values[2] = 0;
         values[6] = 0;
         values[10] = 0;
         values[3] = 0;
         values[7] = 0;
         values[11] = 0;
         break;

      case 101:
         Game.setup((short) 101, 0, 0, 0, this);
         break;

      case 102:
         Game.setup((short) 102, 1, 0, 0, this);
         slots[0] = new Sprite(103);
         break;

      case 103:
         {
            Game.setup((short) 103, 3, 0, 0, this);

            // slots[1] starts as an empty String and slots[0] as null. A kind-102 parent sets
            // slots[1] to a MIME type string before this object reads its data into slots[0].
            slots[1] = new String();

            slots[0] = null;
            break;
         }

      case 104:
         Game.setup((short) 104, 10, 5, 7, this);
         // This builds the same object as Sprite(true, 104).
         ColoredLine.startTimer(true, this);
         break;

      case 105:
         Game.setup((short) 105, 20, 0, 9, this);
         ObjectUtil.initScreen(1, this);
         break;

      case 106:
         Game.setup((short) 106, 20, 0, 7, this);
         Game.initScreen(this);
         break;

      case 108:
         Game.setup((short) 108, 0, 0, 1, this);
         values[0] = 0;
         break;

      case 110:
      case 146:
         Game.setup((short) 110, 0, 0, 0, this);
         break;

      case 111:
         {
            Game.setup((short) 111, 1, 0, 3, this);
            values[1] = 0x10000;
            values[0] = 0;

            // slots[0] holds the Vector that readState for kind 111 empties and refills.
            slots[0] = new Vector(0, 32);
            break;
         }

      case 114:
         Game.setup((short) 114, 6, 2, 5, this);
         ColoredLine.reset(this);
         values[3] = 0;
         break;

      case 115:
         Game.setup((short) 115, 0, 0, 1, this);
         this.enabled = 1;
         offsetY = 1;
         values[0] = 0;
         width = 1;
         break;

      case 116:
         Game.setup((short) 116, 2, 0, 5, this);
         slots[1] = null;
         values[0] = 0;
         // Like kind 17, kind 116 gives its kind-215 child a back-reference in slots[4], and
         // slots[1] ends up holding a 13-int array.
         slots[0] = new Sprite(215);
         ((Sprite) slots[0]).slots[4] = this;
         slots[1] = new int[13];
         break;

      case 117:
         Game.setup((short) 117, 2, 0, 1, this);
         EntityBehavior.allocSlotStates(this);
         break;

      case 119:
         Game.setup((short) 119, 2, 0, 0, this);
         break;

      case 120:
         Game.setup((short) 120, 0, 0, 1, this);
         dirty = 1;
         break;

      case 121:
         Game.setup((short) 121, 0, 0, 0, this);
         break;

      case 123:
         Game.setup((short) 123, 2, 0, 0, this);
         slots[0] = new Sprite(190);
         break;

      case 124:
         Game.setup((short) 124, 5, 0, 8, this);
         // Kind 124 keeps four flags, four ints, the value 6, a kind-137 child and a Game, and
         // calls Game.initState only once those are in place.
         slots[0] = new boolean[4];
         slots[4] = new int[4];
         values[0] = 6;
         slots[2] = new Sprite(137);
         slots[3] = new Game();
         Game.initState(this);
         break;

      case 125:
         Game.setup((short) 125, 7, 0, 6, this);
         EntityBehavior.initScreenBase(this);
         values[4] = 1;
         break;

      case 128:
         Game.setup((short) 128, 0, 0, 1, this);
         dirty = 1;
         break;

      case 129:
         Game.setup((short) 129, 3, 0, 1, this);
         EntityBehavior.allocSlotStates(this);
         break;

      case 130:
         Game.setup((short) 130, 1, 0, 3, this);
         slots[0] = null;
         values[1] = 17;
         break;

      case 131:
         Game.setup((short) 131, 0, 0, 0, this);
         break;

      case 132:
         Game.setup((short) 132, 20, 0, 11, this);
         ObjectUtil.initScreen(1, this);
         break;

      case 133:
         Game.setup((short) 133, 1, 0, 2, this);
         values[0] = 67;
         break;

      case 134:
         Game.setup((short) 134, 0, 0, 1, this);
         dirty = 1;
         break;

      case 136:
         Game.setup((short) 136, 20, 0, 9, this);
         ObjectUtil.initScreen(1, this);
         break;

      case 137:
         Game.setup((short) 137, 1, 0, 0, this);
         slots[0] = new int[2];
         for (int n = 0; n < ((int[]) slots[0]).length; n++)
         {
            ((int[]) slots[0])[n] = 0;
         }
         break;

      case 138:
         Game.setup((short) 138, 0, 0, 1, this);
         values[0] = -1;
         break;

      case 139:
         Game.setup((short) 139, 21, 0, 10, this);
         ObjectUtil.initScreen(0, this);
         slots[20] = null;
         break;

      case 141:
         Game.setup((short) 141, 0, 0, 0, this);
         break;

      case 142:
         Game.setup((short) 142, 5, 0, 0, this);
         slots[4] = new Sprite(215);
         ((Sprite) slots[4]).slots[4] = this;
         break;

      case 143:
         Game.setup((short) 143, 20, 0, 9, this);
         ObjectUtil.initScreen(0, this);
         break;

      case 144:
         Game.setup((short) 144, 0, 0, 0, this);
         break;

      case 147:
      case 196:
         Game.setup((short) 196, 1, 0, 1, this);
         values[0] = -1;
         break;

      case 148:
         Game.setup((short) 148, 0, 0, 0, this);
         break;

      case 149:
         // Kind 149 starts with alignment 0 in index, a new Game as its text in slots[3] and
         // counters[0] set to 1. With a line count of 1, paint draws the text in a single call.
         Game.setup((short) 149, 6, 2, 0, this);
         Game.clear(this);
         this.index = 0;
         slots[3] = new Game();
         counters[0] = 1;
         break;

      case 150:
         Game.setup((short) 150, 2, 0, 4, this);
         EntityBehavior.initShot(this);
         break;

      case 151:
         Game.setup((short) 151, 0, 0, 1, this);
         dirty = 1;
         break;

      case 152:
         {
            Game.setup((short) 152, 2, 0, 0, this);
            slots[1] = new Sprite(56);
            // The first channel of the object returned by ColoredLine.getAudio is reused rather
            // than created, so that object's slots[1] must already hold a Sprite[] with at least
            // one entry.
            Sprite channel = ((Sprite[]) ColoredLine.getAudio().slots[1])[0];
            slots[0] = channel;
            this.enabled = 1;
            ColoredLine.setShown(true, EntityBehavior.getVibrator());
            break;
         }

      case 153:
         Game.setup((short) 153, 1, 0, 2, this);
         slots[0] = null;
         values[0] = 32;
         break;

      case 154:
         Game.setup((short) 154, 2, 0, 0, this);
         break;

      case 155:
         Game.setup((short) 155, 0, 0, 0, this);
         break;

      case 156:
         Game.setup((short) 156, 4, 0, 0, this);
         slots[2] = new Sprite[8];
         slots[3] = new int[8];
         for (int n = 0; n < ((Sprite[]) slots[2]).length; n++)
         {
            ((Sprite[]) slots[2])[n] = null;
         }
         for (int n = 0; n < ((int[]) slots[3]).length; n++)
         {
            ((int[]) slots[3])[n] = 0;
         }
         break;

      case 157:
         Game.setup((short) 157, 3, 0, 1, this);
         values[0] = 0;
         slots[1] = new Sprite(64);
         break;

      case 158:
         Game.setup((short) 158, 0, 0, 1, this);
         dirty = 1;
         break;

      case 160:
         Game.setup((short) 160, 20, 0, 7, this);
         Game.initScreen(this);
         break;

      case 162:
         Game.setup((short) 162, 1, 0, 3, this);
         slots[0] = null;
         values[1] = 17;
         break;

      case 163:
         Game.setup((short) 163, 2, 0, 0, this);
         slots[0] = null;
         break;

      case 164:
         Game.setup((short) 164, 20, 0, 7, this);
         Game.initScreen(this);
         break;

      case 165:
         Game.setup((short) 165, 0, 0, 1, this);
         dirty = 1;
         break;

      case 166:
         Game.setup((short) 166, 20, 0, 9, this);
         ObjectUtil.initScreen(1, this);
         break;

      case 167:
         Game.setup((short) 167, 2, 0, 1, this);
         break;

      case 168:
         Game.setup((short) 168, 20, 0, 9, this);
         ObjectUtil.initScreen(1, this);
         break;

      case 174:
         {
            Game.setup((short) 174, 1, 0, 0, this);
            // Sixteen default kind-138 cells are made first, and then every index from 0 to 15 is
            // replaced by a kind-138 cell with a set value: index 13 holds 0, index 11 holds 1 and
            // index 8 holds 15. ColoredLine.reset runs once the table is complete.
            Sprite[] cells = new Sprite[16];
            for (int n = 0; n < 16; n++)
            {
               cells[n] = new Sprite(138);
            }
            slots[0] = cells;
            ((Sprite[]) slots[0])[8] = new Sprite(15, 138);
            ((Sprite[]) slots[0])[15] = new Sprite(14, 138);
            ((Sprite[]) slots[0])[7] = new Sprite(13, 138);
            ((Sprite[]) slots[0])[9] = new Sprite(12, 138);
            ((Sprite[]) slots[0])[14] = new Sprite(11, 138);
            ((Sprite[]) slots[0])[10] = new Sprite(10, 138);
            ((Sprite[]) slots[0])[3] = new Sprite(9, 138);
            ((Sprite[]) slots[0])[6] = new Sprite(8, 138);
            ((Sprite[]) slots[0])[5] = new Sprite(7, 138);
            ((Sprite[]) slots[0])[4] = new Sprite(6, 138);
            ((Sprite[]) slots[0])[1] = new Sprite(5, 138);
            ((Sprite[]) slots[0])[0] = new Sprite(4, 138);
            ((Sprite[]) slots[0])[2] = new Sprite(3, 138);
            ((Sprite[]) slots[0])[12] = new Sprite(2, 138);
            ((Sprite[]) slots[0])[11] = new Sprite(1, 138);
            ((Sprite[]) slots[0])[13] = new Sprite(0, 138);
            ColoredLine.reset(this);
            break;
         }

      case 175:
         Game.setup((short) 175, 6, 0, 0, this);
         slots[4] = new Sprite[2];
         slots[5] = new Sprite[6];

         // Kind 175 gets a kind-38 list in slots[0] and kind-124 children in slots[1] and
         // slots[3]. Both entries of slots[4] are filled with kind-124 children, while the six
         // entries of slots[5] stay empty.
         slots[0] = new Sprite(38);

         for (int n = 0; n < ((Sprite[]) slots[4]).length; n++)
         {
            ((Sprite[]) slots[4])[n] = null;
         }

         for (int n = 0; n < ((Sprite[]) slots[5]).length; n++)
         {
            ((Sprite[]) slots[5])[n] = null;
         }

         slots[1] = new Sprite(124);

         slots[3] = new Sprite(124);

         for (int n = 0; n < 2; n++)
         {
            ((Sprite[]) slots[4])[n] = new Sprite(124);
         }
         break;

      case 176:
         Game.setup((short) 176, 2, 0, 0, this);
         break;

      case 177:
         Game.setup((short) 177, 2, 0, 1, this);
         slots[1] = new int[18];
         break;

      case 178:
         Game.setup((short) 178, 4, 0, 0, this);
         slots[1] = new Game[16];
         for (int n = 0; n < ((Game[]) slots[1]).length; n++)
         {
            ((Game[]) slots[1])[n] = null;
         }
         break;

      case 179:
         Game.setup((short) 179, 0, 0, 0, this);
         break;

      case 182:
         Game.setup((short) 182, 0, 0, 0, this);
         break;

      case 183:
         Game.setup((short) 183, 9, 5, 2, this);
         EntityBehavior.initState(this);
         break;

      case 184:
         Game.setup((short) 184, 0, 0, 0, this);
         break;

      case 185:
         Game.setup((short) 185, 0, 0, 0, this);
         break;

      case 186:
         Game.setup((short) 186, 3, 0, 0, this);
         slots[0] = null;
         break;

      case 187:
         Game.setup((short) 187, 0, 0, 0, this);
         break;

      case 188:
         Game.setup((short) 188, 4, 0, 5, this);
         slots[2] = null;
         slots[3] = null;
         values[4] = 0;
         slots[1] = new Game();
         break;

      case 189:
         Game.setup((short) 189, 0, 0, 0, this);
         break;

      case 190:
         Game.setup((short) 190, 1, 0, 0, this);
         offsetY = ((short) 255);
         break;

      case 191:
         Game.setup((short) 191, 0, 0, 4, this);
         values[0] = 0;
         values[1] = 0;
         values[2] = 0;
         values[3] = 0;
         break;

      case 193:
         Game.setup((short) 193, 8, 5, 4, this);
         Game.clear(this);
         this.index = -1;
         counters[1] = 1;
         values[2] = -1;
         values[3] = -1;
         counters[4] = 1;
         counters[1] = 0;
         break;

      case 194:
         Game.setup((short) 194, 2, 0, 1, this);
         Game.initTask(this);
         break;

      case 195:
         Game.setup((short) 195, 0, 0, 0, this);
         break;

      case 198:
         Game.setup((short) 198, 20, 0, 13, this);
         Game.initScreen(this);
         break;

      case 199:
         Game.setup((short) 199, 0, 0, 1, this);
         dirty = 1;
         break;

      case 201:
         Game.setup((short) 201, 1, 0, 3, this);
         slots[0] = null;
         values[1] = 17;
         break;

      case 202:
         Game.setup((short) 202, 0, 0, 0, this);
         break;

      case 203:
         Game.setup((short) 203, 0, 0, 3, this);
         dirty = 1;
         break;

      case 204:
         Game.setup((short) 204, 1, 0, 3, this);
         slots[0] = null;
         values[1] = 17;
         break;

      case 207:
         Game.setup((short) 207, 0, 0, 0, this);
         break;

      case 208:
         {
            Game.setup((short) 208, 14, 0, 10, this);
            // Kind 208 sizes its int tables in pairs (20 and 20, 50 and 50, 16 and 16), holds a
            // kind-52 child in slots[7] and leaves the four entries of slots[4] empty.
            // EntityBehavior.resetFrame runs last, once every slot and value here is set.
            slots[4] = new Sprite[4];
            slots[10] = new int[20];
            slots[11] = new int[20];
            slots[9] = EntityBehavior.zeroArray(50);
            slots[8] = new int[50];
            slots[13] = EntityBehavior.zeroArray(16);
            slots[12] = new int[16];
            values[9] = -1;
            values[3] = 2;
            values[7] = 2;
            width = 1;
            values[4] = 0;
            values[6] = 128;
            dirty = 1;
            slots[7] = new Sprite(52);
            for (int n = 0; n < 4; n++)
            {
               ((Sprite[]) slots[4])[n] = null;
            }
            EntityBehavior.resetFrame(this);
            break;
         }

      case 209:
         Game.setup((short) 209, 2, 0, 4, this);
         EntityBehavior.initShot(this);
         break;

      case 210:
         {
            Game.setup((short) 210, 3, 0, 0, this);
            slots[1] = null;
            slots[2] = null;
            Game suffix = new Game();
            // Kind 210 opens a kind-5 stream object over the text "gamelib" joined with an empty
            // Game, then allocates a 67-entry Sprite table and a 67-entry int table.
            slots[0] = new Sprite(Game.join(ColoredLine.text("gamelib").data, suffix), 5);
            slots[1] = new Sprite[67];
            slots[2] = new int[67];
            break;
         }

      case 212:
         Game.setup((short) 212, 8, 3, 2, this);
         Game.clear(this);
         this.index = -1;
         counters[1] = 1;
         break;

      case 213:
         Game.setup((short) 213, 1, 0, 0, this);
         break;

      case 214:
         Game.setup((short) 214, 0, 0, 0, this);
         break;

      default:
         // Any code not listed above, including 215 itself, builds a kind-215 object with five
         // slots and one counter, cleared and with index -1.
         Game.setup((short) 215, 5, 1, 0, this);
         Game.clear(this);
         this.index = -1;
         break;
      }
   }

   /**
    * Builds a kind from a value and a kind code through a chain of checks. Any code other than
    * 170, 138, 14, 113, 46, 64, 51, 18 and 206 builds a kind-89 screen initialised with the value.
    */
   public Sprite(int value, int kind)
   {
      if (kind != 170)
      {
         if (kind != 138)
         {
            if (kind != 14)
            {
               if (kind != 113)
               {
                  if (kind != 46)
                  {
                     if (kind != 64)
                     {
                        if (kind != 51)
                        {
                           if (kind != 18)
                           {
                              if (kind != 206)
                              {
                                 Game.setup((short) 89, 20, 0, 9, this);
                                 ObjectUtil.initScreen(value, this);
                                 return;
                              }
                              // Code 206 with a value gets a full kind-206 layout with an indexed
                              // init and cache tables, unlike Sprite(206), which builds a kind 9.
                              Game.setup((short) 206, 10, 3, 1, this);
                              Game.initIndexed(value, this);
                              slots[7] = new EntityBehavior[3];
                              slots[8] = new Sprite[2];
                              slots[6] = new byte[10][];
                              ColoredLine.clearCaches(this);
                              return;
                           }
                           // Code 18 with a value builds a kind-18 screen. It keeps the value in
                           // values[13], -1 in values[10] and values[11], and five empty entries
                           // in slots[26].
                           Game.setup((short) 18, 30, 0, 14, this);
                           ObjectUtil.initScreen(1, this);
                           slots[26] = new Sprite[5];
                           values[13] = value;
                           values[10] = -1;
                           values[11] = -1;
                           return;
                        }
                        Game.setup((short) 51, 1, 0, 2, this);
                        slots[0] = null;
                        // The value is ORed into 0x5000000. For values below 2^24 it can be read
                        // back from the low 24 bits, so 100 gives 0x5000064. slots[0] becomes a
                        // byte array of that length, and a negative value would make the
                        // allocation throw NegativeArraySizeException.
                        values[1] = 0x5000000 | value;
                        slots[0] = new byte[value];
                        return;
                     }
                     // All three coordinates take the same value, so Sprite(0, 64) yields a zero
                     // triple.
                     Game.setup((short) 64, 0, 0, 3, this);
                     values[0] = value;
                     values[1] = value;
                     values[2] = value;
                     return;
                  }
                  Game.setup((short) 46, 6, 2, 1, this);
                  Game.initIndexed(value, this);
                  return;
               }
               Game.setup((short) 113, 2, 0, 3, this);
               ColoredLine.initPlayer(value, this);
               return;
            }
            // Kind 14 gets 78 kind-150 children in slots[6], a spare kind 150 in slots[5], and two
            // kind-170 objects built with value 18 in slots[3] and slots[4]. Each of those
            // kind-170 objects may in turn take a point from the shared pool.
            Game.setup((short) 14, 9, 0, 4, this);
            ColoredLine.initPlayer(value, this);
            Sprite[] shots = new Sprite[78];
            for (int n = 0; n < 78; n++)
            {
               shots[n] = new Sprite(150);
            }
            slots[6] = shots;
            values[3] = 1;
            slots[3] = new Sprite(18, 170);
            slots[4] = new Sprite(18, 170);
            slots[5] = new Sprite(150);
            ColoredLine.reset(this);
            return;
         }
         // Kind 138 stores the value alone, whereas Sprite(138) stores -1.
         Game.setup((short) 138, 0, 0, 1, this);
         values[0] = value;
         return;
      }
      // Kind 170 sets up a shape for the given id at the origin, with values[17] at 2048, a
      // kind-191 point in slots[0] and a kind-64 triple in slots[1]. values[13] starts at -1, and
      // values[14] to values[16] and values[18] start at 0.
      Game.setup((short) 170, 3, 0, 19, this);
      ObjectUtil.initShape(value, 0, 0, 0, this);
      values[17] = 2048;

      // take a spare point from the shared pool when one is left
      Sprite point;
      // poolTop is the index of the top free entry, so a negative value means the pool is empty.
      // The post-decrement hands out that entry and lowers the top by one, for example from 3 to
      // 2.
      if (thesimspool.poolTop >= 0)
      {
         point = thesimspool.pool[thesimspool.poolTop--];
      }
      else
      {
         point = new Sprite(191);
      }
      // The borrowed or new point is overwritten with the starting components, so none of a pooled
      // entry's earlier values survive.
      point.values[0] = 268435456;
      point.values[1] = 0;
      point.values[2] = 0;
      point.values[3] = 0;
      // The point is passed to the kind-191 copy constructor, so slots[0] holds a new object with
      // these four values, not the point itself.
      slots[0] = new Sprite(point, 191);
      values[18] = 0;
      values[16] = 0;
      values[13] = -1;
      values[14] = 0;
      values[15] = 0;
      slots[1] = new Sprite(64);
   }

   /**
    * Kind 32 uses x as the shape id and keeps y in values[14] and z in values[13]. Any other kind
    * code stores x, y and z as a kind-64 triple.
    */
   public Sprite(int x, int y, int z, int kind)
   {
      if (kind != 32)
      {
         Game.setup((short) 64, 0, 0, 3, this);
         values[0] = x;
         values[1] = y;
         values[2] = z;
         return;
      }
      Game.setup((short) 32, 0, 0, 15, this);
      ObjectUtil.initShape(x, 0, 0, 0, this);
      values[14] = y;
      values[13] = z;
   }

   /**
    * Kinds 39 and 145 both use ColoredLine.initCanvas and differ only in slot count: 8 for kind 39
    * and 7 otherwise.
    */
   public Sprite(int[] data, int kind)
   {
      if (kind != 39)
      {
         Game.setup((short) 145, 7, 0, 3, this);
         ColoredLine.initCanvas(data, this);
         return;
      }
      Game.setup((short) 39, 8, 0, 3, this);
      ColoredLine.initCanvas(data, this);
   }

   /**
    * Kind 87 places a shape with the given id at (x, y) and stores the direction (dx, dy),
    * rescaled to unit length, in values[13] and values[14].
    */
   public Sprite(int id, int x, int y, int dx, int dy)
   {
      Game.setup((short) 87, 0, 0, 15, this);
      ObjectUtil.initShape(id, x, 0, y, this);
      values[13] = 0;
      values[14] = 0;
      // scale the direction to unit length in 16.16 fixed point
      int scale = (int) (4611686018427387904L / ColoredLine.sqrt(16, (int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16))
            >> 30);
      // Each square is formed in long and shifted by 16 to stay 16.16, and the reciprocal of the
      // length is 2^62 / length >> 30 = 2^32 / length. For dx 196608 (3.0) and dy 262144 (4.0), a
      // length of 327680 (5.0) gives a scale of 13107, and these two products give 39321 and
      // 52428, about 0.6 and 0.8. A zero length makes the long division throw ArithmeticException.
      values[13] = (int) ((long) scale * dx >> 16);
      values[14] = (int) ((long) scale * dy >> 16);
   }

   /**
    * Uses the same layout as Sprite(129) and keeps the caller's own key array in slots[2], so
    * changes made through either reference are shared. readState for kind 129 replaces it with an
    * array read from the stream.
    */
   public Sprite(short[] keys)
   {
      Game.setup((short) 129, 3, 0, 1, this);
      EntityBehavior.allocSlotStates(this);
      slots[2] = keys;
   }

   /**
    * Any kind other than 80 builds a kind-5 stream object over a Game made from text and opens it
    * with Game.openStream.
    */
   public Sprite(Game text, int kind)
   {
      if (kind != 80)
      {
         Game.setup((short) 5, 3, 0, 0, this);
         slots[2] = null;
         slots[1] = new Game(text);
         Game.openStream(this);
         return;
      }
      // Kind 80 builds its name in slots[1] by joining text with the character codes 47 and 46,
      // then opens it. Only when Game.isReady reports success does it read two integers into
      // values[1], values[3] and values[4] and close it again.
      Game.setup((short) 80, 3, 0, 5, this);
      slots[0] = new byte[4];
      slots[1] = new Game();
      Game name = (Game) slots[1];
      Game separator = ObjectUtil.charText((byte) 47);
      Game path = Game.join(text.data, separator);
      ObjectUtil.assign(Game.join(ObjectUtil.charText((byte) 46).data, path), name);
      ObjectUtil.open(0, this);
      if (Game.isReady(this))
      {
         // values[1] and values[4] are set to 4096 first and then overwritten by what is read; if
         // the object is not ready, values[1] to values[4] are left as setup left them.
         values[1] = 4096;
         values[4] = values[1];
         int first = ColoredLine.readInt(this);
         int second = ColoredLine.readInt(this);
         values[2] = values[2] + 8;
         // A first value of 0, or one larger than the second, is replaced by the second. So 0 and
         // 500 give 500 and 500, 300 and 200 give 200 and 200, and 100 and 400 stay as they are.
         // values[3] and values[4] take the chosen first value and values[1] takes the second.
         if (first == 0 || second < first)
         {
            first = second;
         }
         values[4] = first;
         values[1] = second;
         values[3] = first;
         ObjectUtil.close(0, this);
      }
   }

   /**
    * Builds a kind driven by a flag. Kind 200 stores the flag in enabled, 104 passes it to
    * ColoredLine.startTimer and 122 stores it in offsetX. Any other code builds a kind 71 that
    * keeps the flag in dirty.
    */
   public Sprite(boolean flag, int kind)
   {
      if (kind != 200)
      {
         if (kind != 104)
         {
            if (kind != 122)
            {
               Game.setup((short) 71, 3, 0, 0, this);
               dirty = ((short) (flag ? 1 : 0));
               return;
            }
            // Kind 122 adds eight-, six-, three- and two-row tables to the shared screen layout,
            // plus a kind-137 child in slots[26] and six more in slots[27].
            Game.setup((short) 122, 32, 0, 13, this);
            ObjectUtil.initScreen(1, this);
            slots[27] = new Sprite[6];
            slots[30] = new short[8][];
            slots[31] = new short[6][];
            slots[29] = new short[3][];
            slots[24] = new byte[8][];
            slots[25] = new byte[6][];
            slots[23] = new byte[3][];
            slots[22] = new byte[2][];
            offsetX = (short) (flag ? 1 : 0);
            values[10] = 3;
            values[12] = 0;
            values[9] = 0;
            values[11] = 0;
            slots[26] = new Sprite(137);
            for (int n = 0; n < 6; n++)
            {
               ((Sprite[]) slots[27])[n] = new Sprite(137);
            }
            return;
         }
         Game.setup((short) 104, 10, 5, 7, this);
         ColoredLine.startTimer(flag, this);
         return;
      }
      Game.setup((short) 200, 20, 0, 9, this);
      ObjectUtil.initScreen(1, this);
      this.enabled = (short) (flag ? 1 : 0);
   }

   /**
    * The first text goes to slots[1] and the second to slots[0], each as a new Game built from it;
    * the kind argument is not examined.
    */
   public Sprite(Game first, Game second, int kind)
   {
      Game.setup((short) 75, 2, 0, 1, this);
      slots[1] = new Game(first);
      slots[0] = new Game(second);
   }

   /**
    * Kind 94 sets up its text through Game.initText, always passing true as the flag.
    */
   public Sprite(Game text, byte mode, int value)
   {
      Game.setup((short) 94, 3, 0, 4, this);
      Game.initText(text, mode, value, true, this);
   }

   /**
    * Draws this object on g according to its type. Type 149 draws a text box, 48 draws an image
    * once or tiled, and 78 draws a full scene in layers; every other type goes to
    * Game.drawDefault. The 149 and 48 branches return early when their font or image slot is null.
    */
   public void paint(Sprite g)
   {
      short kind = this.type;
      if (kind != 78)
      {
         if (kind != 48)
         {
            if (kind != 50)
            {
               if (kind != 149)
               {
                  Game.drawDefault(g, this);
                  return;
               }
               // slots[3] holds the text, slots[2] the font, slots[4] the start offset of each
               // line and slots[5] the width of each line.
               Game text = (Game) slots[3];
               Sprite font = (Sprite) slots[2];
               int empty;
               // A text whose first data entry is 0 counts as empty and draws nothing.
               if (text.data[0] == 0)
               {
                  empty = 1;
               }
               else
               {
                  empty = 0;
               }
               if (empty == 0)
               {
                  if (font == null)
                  {
                     return;
                  }
                  // The line-by-line path runs only when visible is nonzero and there is more than
                  // one line. Otherwise a single Game.drawText call draws the whole text in the
                  // box, using the first line's width.
                  if (visible != 0 && counters[0] > 1)
                  {
                     short[] lineStarts = (short[]) slots[4];
                     short lineCount = counters[0];
                     short left = this.offsetX;
                     short top = this.offsetY;
                     short boxWidth = this.width;
                     short boxHeight = this.enabled;
                     short firstLine = originX;
                     byte align = (byte) this.index;
                     short[] lineWidths = (short[]) slots[5];
                     if (font == null)
                     {
                        return;
                     }
                     // step is the line pitch, the font height plus the font's dirty value as
                     // extra spacing. firstHeight is the height of the first line drawn, which is
                     // the bare font height unless lines are skipped.
                     int lineHeight = ColoredLine.fontHeight(font);
                     int firstHeight = lineHeight;
                     int step = lineHeight + (byte) font.dirty;
                     // The box position is moved into screen space by adding g.index to x and
                     // g.originX to y.
                     short screenLeft = (short) (left + g.index);
                     short scrollY = g.originX;
                     short screenTop = (short) (top + scrollY);
                     int fitsX;
                     // fitsX is 1 only when the whole box width lies within g's horizontal clip,
                     // which runs from g.offsetY to g.offsetY + g.visible - 1.
                     if (screenLeft >= g.offsetY && (short) (screenLeft + boxWidth - 1) <= (short) (g.offsetY + g.visible - 1))
                     {
                        fitsX = 1;
                     }
                     else
                     {
                        fitsX = 0;
                     }
                     int fullyInside = fitsX;
                     short clipTop = g.width;
                     short clipBottom = (short) (g.width + g.offsetX - 1);
                     short boxBottom = (short) (screenTop + boxHeight - 1);
                     // hidden is the number of rows of the box that lie above the clip top.
                     int hidden = clipTop - screenTop;
                     int line = firstLine;
                     int visibleTop = screenTop;
                     if (hidden > 0)
                     {
                        visibleTop = screenTop + hidden;
                        // Lines wholly above the clip are skipped. With a font height of 10 and
                        // spacing 2 the step is 12, and 30 hidden rows give line = firstLine + 1 +
                        // (30 - 10) / 12 = firstLine + 2, the line that covers rows 24 to 33 of
                        // the box. After skipping, the first drawn line is measured with the full
                        // step.
                        if (hidden > lineHeight)
                        {
                           line = firstLine + 1 + (hidden - lineHeight) / step;
                           firstHeight = step;
                        }
                     }
                     // If skipping passes the last line, nothing is drawn.
                     if (line > lineCount - 1)
                     {
                        return;
                     }
                     // bottom is the lower of the box bottom and the clip bottom.
                     short bottom = boxBottom;
                     if (boxBottom > clipBottom)
                     {
                        bottom = clipBottom;
                     }
                     // drawY starts at the box top in g's coordinates, moved down past the skipped
                     // lines. lineTop and lineEnd track the same line in the space where
                     // visibleTopRel and bottomRel are measured, for the clip test.
                     int skipped = (line - firstLine) * step;
                     short drawY = (short) (screenTop - g.originX + skipped);
                     int visibleTopRel = visibleTop - scrollY;
                     int bottomRel = bottom - scrollY;
                     int current = line;
                     int lineTop = top + skipped;
                     int lineEnd = lineTop + firstHeight;
                     do
                     {
                        int inside;
                        // inside is 1 only when the box fits horizontally and the line's rows lie
                        // wholly between the visible top and bottom.
                        if (fullyInside != 0 && lineTop >= visibleTopRel && lineEnd - 1 <= bottomRel)
                        {
                           inside = 1;
                        }
                        else
                        {
                           inside = 0;
                        }
                        // The flag reaches ObjectUtil.drawChars through g.dirty and is reset to 0
                        // after the loop, so later drawing on g does not inherit it.
                        g.dirty = (short) inside;
                        // Each line's character count is the difference between consecutive start
                        // offsets, so slots[4] needs counters[0] + 1 entries.
                        int length = lineStarts[current + 1] - lineStarts[current];
                        // x is the box left plus the offset that EntityBehavior.alignOffset gives
                        // for the alignment, the box width and this line's width.
                        ObjectUtil.drawChars(g, text, (short) (left + EntityBehavior.alignOffset(align, boxWidth, lineWidths[current])), drawY,
                              lineStarts[current], length, font);
                        // The loop stops after the last line, or once a line starts below the
                        // visible bottom. Because it is a do-while, at least one line is drawn.
                        drawY += step;
                        current++;
                        lineTop = lineEnd;
                        lineEnd += step;
                     }
                     while (current < lineCount && lineTop <= bottomRel);
                     g.dirty = 0;
                     return;
                  }
                  // The single-call path draws characters 0 up to the text length, with the first
                  // entry of slots[5] as the width.
                  Game.drawText(text, this.offsetX, this.offsetY, this.width, this.enabled, font, (byte) this.index, 0,
                        Game.length(((Game) slots[3]).data), ((short[]) slots[5])[0], g);
               }
               return;
            }
            Game.drawDefault(g, this);
            return;
         }
         // Kind 48 draws the image in slots[2] and does nothing when it is null.
         Sprite image = (Sprite) slots[2];
         if (image == null)
         {
            return;
         }
         // When originX and counters[0] are both zero the image is drawn once, with visible and
         // index passed as the two boolean options. If either of the first two is set, the image
         // is drawn tiled over the box instead. readState sets these four fields from bits 0 to 3
         // of a single byte.
         if (originX == 0 && counters[0] == 0)
         {
            EntityBehavior.drawClipped(image, EntityBehavior.getLeft(this), Game.getTop(this), (short) 0, (short) 0, EntityBehavior.getWidth(this),
                  Game.getHeight(this), visible != 0, this.index != 0, g);
            return;
         }
         short imageWidth = ObjectUtil.imageWidth(image);
         short imageHeight = ColoredLine.imageHeight(image);
         thesimspool.drawTiled(image, ObjectUtil.imageWidth(image), ColoredLine.imageHeight(image), (short) 0, (short) 0, (short) 0,
               (short) 0, imageWidth, imageHeight, this.offsetX, this.offsetY, this.width, this.enabled, g);
         return;
      }
      // Kind 78 draws in layers, each call over the earlier ones: corners and frames, shadows,
      // markers, overlay images, aim marks, guide lines, labels, then the default content and a
      // bottom panel. slots[13] is the object whose state, rules and path decide what is drawn.
      Sprite player = (Sprite) ((Sprite) slots[13]).slots[3];
      // The four clip values are captured here and restored in the same order at the end. This
      // branch has no early return, so the restore always runs.
      short savedX = thesimspool.clipX(g);
      short savedY = EntityBehavior.getWidth(g);
      short savedWidth = ObjectUtil.clipWidth(g);
      short savedHeight = EntityBehavior.getLeft(g);
      // The scene is clipped to 240 by 286; the panel below that row is drawn later with its own
      // clip.
      ColoredLine.setBounds((short) 0, (short) 0, (short) 240, (short) 286, g);
      thesimspool.flush(g);
      // Four 19x19 rectangles fill the corners at x 0 and 221 and y 0 and 407, all shifted by the
      // scroll; 221 + 19 reaches the 240 width.
      short topLeft = (short) (0 - counters[1]);
      short bottomLeft = (short) (407 - counters[1]);
      short topRight = (short) (0 - counters[1]);
      short bottomRight = (short) (407 - counters[1]);
      EntityBehavior.fillClippedRect((short) 221, topRight, (short) 19, (short) 19, 33, 56, 24, g);
      EntityBehavior.fillClippedRect((short) 221, bottomRight, (short) 19, (short) 19, 33, 56, 24, g);
      EntityBehavior.fillClippedRect((short) 0, topLeft, (short) 19, (short) 19, 33, 56, 24, g);
      EntityBehavior.fillClippedRect((short) 0, bottomLeft, (short) 19, (short) 19, 33, 56, 24, g);
      thesimspool.flush(g);
      // ObjectUtil.drawFlag is called with true before the frame and shadow layers and with false
      // after them, so it brackets that part of the drawing.
      ObjectUtil.drawFlag(g, true, this);
      Game.drawAt(g, 0, this);
      // The slots[51] image is drawn four times, at x 0 and 120 and y 0 and 213, with the two
      // boolean arguments varied for each quadrant.
      thesimspool.drawFrame(0, g, (short) 0, (short) (0 - counters[1]), false, false, (Sprite) slots[51]);
      thesimspool.drawFrame(0, g, (short) 120, (short) (0 - counters[1]), true, false, (Sprite) slots[51]);
      thesimspool.drawFrame(0, g, (short) 0, (short) (213 - counters[1]), false, true, (Sprite) slots[51]);
      thesimspool.drawFrame(0, g, (short) 120, (short) (213 - counters[1]), true, true, (Sprite) slots[51]);
      EntityBehavior.drawClipped((Sprite) slots[43], (short) 51, (short) (173 - counters[1]), (short) 0, (short) 0,
            ObjectUtil.imageWidth((Sprite) slots[43]), ColoredLine.imageHeight((Sprite) slots[43]), false, false, g);
      EntityBehavior.drawClipped((Sprite) slots[42], (short) 27, (short) (306 - counters[1]), (short) 0, (short) 0,
            ObjectUtil.imageWidth((Sprite) slots[42]), ColoredLine.imageHeight((Sprite) slots[42]), false, false, g);
      EntityBehavior.drawClipped((Sprite) slots[41], (short) 118, (short) (118 - counters[1]), (short) 0, (short) 0,
            ObjectUtil.imageWidth((Sprite) slots[41]), ColoredLine.imageHeight((Sprite) slots[41]), false, false, g);
      Sprite indicator = (Sprite) slots[52];
      // The current language picks the frame of the indicator drawn at the slots[43] position: 8
      // gives frame 1, 6 gives 2, 4 gives 3 and any other value gives 0.
      short language = thesimspool.currentLanguage();
      int frame;
      if (language == 8)
      {
         frame = 1;
      }
      else if (language == 6)
      {
         frame = 2;
      }
      else if (language == 4)
      {
         frame = 3;
      }
      else
      {
         frame = 0;
      }
      thesimspool.drawFrame(frame, g, (short) 51, (short) (173 - counters[1]), false, false, indicator);
      thesimspool.flush(g);
      // The entry count comes from values[6] of slots[13].slots[6], so slots[8] must hold at least
      // that many entries.
      int ballCount = ((Sprite) ((Sprite) slots[13]).slots[6]).values[6];
      for (int n = 0; n < ballCount; n++)
      {
         Sprite ball = ((Sprite[]) slots[8])[n];
         // An entry is drawn only when its width is 0, Game.isOffTable is false for it and
         // ObjectUtil.isVisible accepts it; the later loops use the same test.
         if (ball.width == 0 && !Game.isOffTable(ball) && ObjectUtil.isVisible(ball))
         {
            short ballX = ball.index;
            short shadowX = ballX;
            short shadowY = (short) (ball.originX - counters[1]);
            // While slots[13] is in state 3, the entry whose index equals values[2] of
            // slots[13].slots[3] has its shadow moved 2 pixels right and 2 down.
            if (n == ((Sprite) ((Sprite) slots[13]).slots[3]).values[2] && ObjectUtil.stateOf((Sprite) slots[13]) == 3)
            {
               shadowX = (short) (ballX + 2);
               shadowY += 2;
            }
            EntityBehavior.drawSpriteAt((Sprite) slots[40], shadowX, shadowY, g);
         }
      }
      ObjectUtil.drawFlag(g, false, this);
      if (ColoredLine.isActive(this))
      {
         Sprite match = (Sprite) slots[13];
         Sprite rules = (Sprite) match.slots[6];
         // This loop and the label loop run from the highest index down to 1, so entry 0 never
         // gets a marker or label; the shadow loop, in contrast, starts at 0.
         for (int n = ((Sprite) match.slots[6]).values[6] - 1; n > 0; n--)
         {
            Sprite ball = ((Sprite[]) slots[8])[n];
            if (ball.width == 0 && !Game.isOffTable(ball) && ObjectUtil.isVisible(ball))
            {
               short ballX = ColoredLine.getIndex(ball);
               short ballY = (short) (ColoredLine.getOriginX(ball) - counters[1]);
               // The marker frame number comes from values[0] of the root's slots[9].slots[17]
               // object.
               if (thesimspool.isAvailable(n, rules))
               {
                  Sprite marker = (Sprite) slots[47];
                  thesimspool.drawFrame(((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[17]).values[0], g, (short) (ballX - 1),
                        (short) (ballY - 1), false, false, marker);
               }
            }
         }
         thesimspool.flush(g);
      }
      Game.drawAt(g, 2, this);
      // slots[44] is drawn at four positions: x 0 and 221, each at the top and one image height
      // lower, with the boolean pair varied per copy. slots[45] is drawn the same way at x 19 and
      // at 19 plus its width, at y 0 and 407, and slots[46] is drawn twice at x 118.
      EntityBehavior.drawClipped((Sprite) slots[44], (short) 0, (short) (0 - counters[1]), (short) 0, (short) 0,
            ObjectUtil.imageWidth((Sprite) slots[44]), ColoredLine.imageHeight((Sprite) slots[44]), false, false, g);
      EntityBehavior.drawClipped((Sprite) slots[44], (short) 0, (short) (0 + ColoredLine.imageHeight((Sprite) slots[44]) - counters[1]),
            (short) 0, (short) 0, ObjectUtil.imageWidth((Sprite) slots[44]), ColoredLine.imageHeight((Sprite) slots[44]), false, true, g);
      EntityBehavior.drawClipped((Sprite) slots[44], (short) 221, (short) (0 - counters[1]), (short) 0, (short) 0,
            ObjectUtil.imageWidth((Sprite) slots[44]), ColoredLine.imageHeight((Sprite) slots[44]), true, false, g);
      EntityBehavior.drawClipped((Sprite) slots[44], (short) 221, (short) (0 + ColoredLine.imageHeight((Sprite) slots[44]) - counters[1]),
            (short) 0, (short) 0, ObjectUtil.imageWidth((Sprite) slots[44]), ColoredLine.imageHeight((Sprite) slots[44]), true, true, g);
      EntityBehavior.drawClipped((Sprite) slots[45], (short) 19, (short) (0 - counters[1]), (short) 0, (short) 0,
            ObjectUtil.imageWidth((Sprite) slots[45]), ColoredLine.imageHeight((Sprite) slots[45]), false, false, g);
      EntityBehavior.drawClipped((Sprite) slots[45], (short) (19 + ObjectUtil.imageWidth((Sprite) slots[45])), (short) (0 - counters[1]),
            (short) 0, (short) 0, ObjectUtil.imageWidth((Sprite) slots[45]), ColoredLine.imageHeight((Sprite) slots[45]), true, false, g);
      EntityBehavior.drawClipped((Sprite) slots[45], (short) 19, (short) (407 - counters[1]), (short) 0, (short) 0,
            ObjectUtil.imageWidth((Sprite) slots[45]), ColoredLine.imageHeight((Sprite) slots[45]), false, true, g);
      EntityBehavior.drawClipped((Sprite) slots[45], (short) (19 + ObjectUtil.imageWidth((Sprite) slots[45])), (short) (407 - counters[1]),
            (short) 0, (short) 0, ObjectUtil.imageWidth((Sprite) slots[45]), ColoredLine.imageHeight((Sprite) slots[45]), true, true, g);
      EntityBehavior.drawClipped((Sprite) slots[46], (short) 118, (short) (8 - counters[1]), (short) 0, (short) 0,
            ObjectUtil.imageWidth((Sprite) slots[46]), ColoredLine.imageHeight((Sprite) slots[46]), false, false, g);
      EntityBehavior.drawClipped((Sprite) slots[46], (short) 118, (short) (415 - counters[1]), (short) 0, (short) 0,
            ObjectUtil.imageWidth((Sprite) slots[46]), ColoredLine.imageHeight((Sprite) slots[46]), false, false, g);
      // Two more frame images, slots[53] and slots[54], are each drawn at four quadrant positions.
      thesimspool.drawFrame(0, g, (short) 0, (short) (0 - counters[1]), false, false, (Sprite) slots[53]);
      thesimspool.drawFrame(0, g, (short) 213, (short) (0 - counters[1]), true, false, (Sprite) slots[53]);
      thesimspool.drawFrame(0, g, (short) 0, (short) (213 - counters[1]), false, true, (Sprite) slots[53]);
      thesimspool.drawFrame(0, g, (short) 213, (short) (213 - counters[1]), true, true, (Sprite) slots[53]);
      thesimspool.drawFrame(0, g, (short) 0, (short) (0 - counters[1]), false, false, (Sprite) slots[54]);
      thesimspool.drawFrame(0, g, (short) 120, (short) (0 - counters[1]), true, false, (Sprite) slots[54]);
      thesimspool.drawFrame(0, g, (short) 0, (short) (399 - counters[1]), false, true, (Sprite) slots[54]);
      thesimspool.drawFrame(0, g, (short) 120, (short) (399 - counters[1]), true, true, (Sprite) slots[54]);
      thesimspool.flush(g);
      // In state 3 the aim marks are drawn. With target 0, slots[36] marks entry 0; otherwise
      // entry 0 gets slots[55][0] and the target gets slots[55] indexed by its own values[1]. If
      // the target is not available under slots[13].slots[5], slots[35] is drawn over the last
      // marked position.
      if (ObjectUtil.stateOf((Sprite) slots[13]) == 3)
      {
         Sprite cue = ((Sprite[]) slots[8])[0];
         short aimX = ColoredLine.getIndex(cue);
         short aimY = (short) (ColoredLine.getOriginX(cue) - counters[1]);
         int target = ((Sprite) ((Sprite) slots[13]).slots[3]).values[2];
         if (target == 0)
         {
            EntityBehavior.drawSpriteAt((Sprite) slots[36], aimX - 1, aimY - 1, g);
         }
         else
         {
            EntityBehavior.drawSpriteAt(((Sprite[]) slots[55])[0], aimX - 1, aimY - 1, g);
            Sprite targetBall = ((Sprite[]) slots[8])[target];
            aimX = ColoredLine.getIndex(targetBall);
            aimY = (short) (ColoredLine.getOriginX(targetBall) - counters[1]);
            EntityBehavior.drawSpriteAt(((Sprite[]) slots[55])[targetBall.values[1]], aimX - 1, aimY - 1, g);
         }
         if (!thesimspool.isAvailable(target, (Sprite) ((Sprite) slots[13]).slots[5]))
         {
            EntityBehavior.drawSpriteAt((Sprite) slots[35], aimX - 1, aimY - 1, g);
         }
      }
      // Guide lines and the path are drawn only when the slots[0] object of player
      // (slots[13].slots[3]) is visible.
      if (ObjectUtil.isVisible((Sprite) player.slots[0]))
      {
         int tableStyle = ((Sprite) thesimspool.session().slots[2]).values[1];
         int segment = 0;
         int row = 0;
         // Segment i uses colour row i up to row 37, after which the rows jump by 21 times the
         // table style. With style 1, segment 38 uses row 59 and segment 57 uses row 78.
         while (segment < 58)
         {
            short[] line = ((short[][]) slots[71])[segment];
            ColoredLine.drawLine(line[0], (short) (line[1] - counters[1]), line[2], (short) (line[3] - counters[1]),
                  ((short[][]) slots[70])[row], g);
            if (row == 37)
            {
               row += tableStyle * 21;
            }
            segment++;
            row++;
         }
         // The path is drawn only when the root's slots[9].slots[17] object has enabled set and
         // slots[13] is in state 5, 6 or 7.
         if (((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[17]).enabled != 0)
         {
            int state = ObjectUtil.stateOf((Sprite) slots[13]);
            if (state == 5 || state == 6 || state == 7)
            {
               if (ObjectUtil.isVisible((Sprite) slots[6]))
               {
                  short cueX = ColoredLine.getIndex((Sprite) slots[6]);
                  short cueY = (short) (ColoredLine.getOriginX((Sprite) slots[6]) - counters[1]);
                  EntityBehavior.drawSpriteAt((Sprite) slots[39], cueX, cueY, g);
               }
               // Path points are drawn from the count in path.values[0] down to just above last.
               // last is 0 when the path's first flag is set and 1 otherwise. Each point's four
               // coordinates pass through EntityBehavior.toScreen, and the scroll is removed from
               // the two y values.
               Sprite path = (Sprite) ((Sprite) slots[13]).slots[1];
               int point = path.values[0];
               int last;
               if (((boolean[]) path.slots[0])[0])
               {
                  last = 0;
               }
               else
               {
                  last = 1;
               }
               for (; point > last; point--)
               {
                  short x1 = EntityBehavior.toScreen(Game.pointCoord(point, 0, path), this);
                  short y1 = EntityBehavior.toScreen(Game.pointCoord(point, 1, path), this);
                  short x2 = EntityBehavior.toScreen(Game.pointCoord(point, 2, path), this);
                  short y2 = EntityBehavior.toScreen(Game.pointCoord(point, 3, path), this);
                  short screenY1 = (short) (y1 - counters[1]);
                  short screenY2 = (short) (y2 - counters[1]);
                  short[] colors;
                  // Points for which thesimspool.isOpen is true use the slots[68] colours; the
                  // rest use slots[69].
                  if (thesimspool.isOpen(point, path))
                  {
                     colors = (short[]) slots[68];
                  }
                  else
                  {
                     colors = (short[]) slots[69];
                  }
                  ColoredLine.drawLine(x1, screenY1, x2, screenY2, colors, g);
               }
            }
         }
      }
      // Each label is drawn 2 pixels below the entry's position, in a box 12 wide and one font
      // line high, with alignment 1 and its measured width. All three font arguments are
      // slots[61].
      if (ColoredLine.isActive(this) && ColoredLine.showsBallNumbers(this))
      {
         for (int n = ((Sprite) ((Sprite) slots[13]).slots[6]).values[6] - 1; n > 0; n--)
         {
            Sprite ball = ((Sprite[]) slots[8])[n];
            if (ball.width == 0 && !Game.isOffTable(ball) && ObjectUtil.isVisible(ball))
            {
               short ballX = ColoredLine.getIndex(ball);
               short ballY = (short) (ColoredLine.getOriginX(ball) - counters[1]);
               Game label = ((Game[]) slots[20])[n];
               short labelY = (short) (ballY + 2);
               short labelHeight = (short) ColoredLine.fontHeight((Sprite) slots[61]);
               Sprite font = (Sprite) slots[61];
               int length = Game.length(label.data);
               Sprite measureFont = (Sprite) slots[61];
               Game.drawText(label, ballX, labelY, (short) 12, labelHeight, font, (byte) 1, 0, length,
                     (short) EntityBehavior.textWidth(label, 0, Game.length(label.data), measureFont), g);
            }
         }
      }
      // The clip is widened to the full 240 by 320 for the default content.
      ColoredLine.setBounds((short) 0, (short) 0, (short) 240, (short) 320, g);
      thesimspool.flush(g);
      Game.drawDefault(g, this);
      // The panel's top comes from slots[24], and its height is clamped so it never extends past
      // row 286. A top of 270 gives 16 rows, and a top of 286 or more skips the panel.
      short panelTop = Game.getTop((Sprite) slots[24]);
      short panelHeight = 25;
      if (panelTop >= 286)
      {
         panelHeight = 0;
      }
      else if (panelTop + 25 >= 286)
      {
         panelHeight = (short) (286 - panelTop);
      }
      if (panelHeight > 0)
      {
         ColoredLine.setBounds((short) 0, panelTop, (short) 240, panelHeight, g);
         thesimspool.flush(g);
         Game.drawAt(g, 1, this);
         // slots[23] is painted in panel-relative coordinates by translating by the panel top and
         // then back, so drawing after this keeps g's original origin.
         Game.translate((short) 0, Game.getTop((Sprite) slots[24]), g);
         ((Sprite) slots[23]).paint(g);
         Game.translate((short) 0, (short) -Game.getTop((Sprite) slots[24]), g);
      }
      ColoredLine.setBounds(savedX, savedY, savedWidth, savedHeight, g);
      thesimspool.flush(g);
   }

   /**
    * Restores this object's fields from stream according to type, using EntityBehavior.readValue
    * for nested values and typed readers for primitives. Each branch reads its fields in a fixed
    * order that must match how the stream was written. Types without their own branch read only
    * the base fields, through thesimspool.readBase.
    */
   public void readState(Sprite stream)
   {
      switch (type)
      {
      // Kind 47 reads the base fields, a child into slots[4] and a source into slots[7]. It copies
      // the source's slots[3] text into its own slots[6] Game and binds to the source, then reads
      // a compressed short and three booleans into counters 5, 1, 2 and 3. The child gets its
      // back-reference last, after all reads.
      case 47:
         thesimspool.readBase(stream, this);
         slots[4] = (Sprite) EntityBehavior.readValue((byte) -58, true, false, stream);
         slots[7] = (Sprite) EntityBehavior.readValue((byte) 13, true, false, stream);
         ObjectUtil.assign((Game) ((Sprite) slots[7]).slots[3], (Game) slots[6]);
         Game.bindTo(this, (Sprite) slots[7]);
         counters[5] = EntityBehavior.readCompressedShort(stream);
         counters[1] = (short) (EntityBehavior.readBoolean(stream) ? 1 : 0);
         counters[2] = (short) (EntityBehavior.readBoolean(stream) ? 1 : 0);
         counters[3] = (short) (EntityBehavior.readBoolean(stream) ? 1 : 0);
         EntityBehavior.setChildRef((Sprite) slots[4], this);
         return;

      case 48:
         {
            // Kind 48 packs four flags into one byte: bit 0 goes to originX, bit 1 to counters[0],
            // bit 2 to visible and bit 3 to index. For example, 0x05 sets originX and visible.
            thesimspool.readCommon(stream, this);
            slots[2] = (Sprite) EntityBehavior.readValue((byte) -20, true, false, stream);
            byte flags = thesimspool.readByte(stream);
            originX = (short) ((flags & 1) != 0 ? 1 : 0);
            counters[0] = (short) ((flags & 2) != 0 ? 1 : 0);
            visible = (short) ((flags & 4) != 0 ? 1 : 0);
            index = (short) ((flags & 8) != 0 ? 1 : 0);
            return;
         }

      case 66:
         {
            // Kind 66 reads a source into slots[0] and a target into slots[1], then points the
            // target's slots[1] at the source's slots[0] short array. That array is read as glyph
            // records of eight shorts each, so glyphCount is its length divided by 8.
            slots[0] = (Sprite) EntityBehavior.readValue((byte) 16, false, false, stream);
            slots[1] = (Sprite) EntityBehavior.readValue((byte) 7, true, false, stream);
            dirty = thesimspool.readByte(stream);
            ((Sprite) slots[1]).slots[1] = (short[]) ((Sprite) slots[0]).slots[0];
            short[] glyphs = (short[]) ((Sprite) slots[1]).slots[1];
            int glyphCount = ((short[]) ((Sprite) slots[1]).slots[1]).length >> 3;
            Sprite source = (Sprite) slots[0];
            // build the character-code lookup table when it has not been filled yet
            if (((short[]) source.slots[1])[2] == 0)
            {
               // The code of record g is the low byte of element g * 8 + 7, and the records must
               // be in ascending code order because the first and last give the range. The table
               // keeps the first code at index 1, the span at index 2 and one entry per code from
               // index 3 on. Codes 32, 33 and 35 give first 32, span 4 and entries 0, 1, -1, 2,
               // where -1 marks the missing code 34.
               int firstCode = glyphs[7] & 0xff;
               int lastCode = glyphs[(glyphCount - 1 << 3) + 7] & 0xff;
               short[] lookup = (short[]) source.slots[1];
               for (int code = firstCode; code <= lastCode; code++)
               {
                  lookup[3 + code - firstCode] = -1;
               }
               for (int glyph = 0; glyph < glyphCount; glyph++)
               {
                  lookup[3 + (glyphs[(glyph << 3) + 7] & 0xff) - firstCode] = (short) glyph;
               }
               lookup[1] = (short) firstCode;
               lookup[2] = (short) (lastCode - firstCode + 1);
            }
            return;
         }

      case 92:
         thesimspool.readCommon(stream, this);
         return;

      case 96:
         thesimspool.readBase(stream, this);
         slots[4] = (Sprite) EntityBehavior.readValue((byte) -58, true, false, stream);
         counters[1] = (short) (EntityBehavior.readBoolean(stream) ? 1 : 0);
         counters[3] = (short) (EntityBehavior.readBoolean(stream) ? 1 : 0);
         counters[2] = (short) (EntityBehavior.readBoolean(stream) ? 1 : 0);
         counters[5] = thesimspool.readByte(stream);
         counters[4] = thesimspool.readByte(stream);
         return;

      case 102:
         {
            String mime;
            // Kind 102 maps a stored integer to a MIME type string. Codes 2, 9, 11 and 12, and any
            // value outside 0 to 12, map to "Undefined", and code 3 maps to an empty string.
            switch (ColoredLine.readInt(stream))
            {
            case 0:
               mime = "audio/x-wav";
               break;
            case 1:
               mime = "audio/midi";
               break;
            case 2:
               mime = "Undefined";
               break;
            case 3:
               mime = "";
               break;
            case 4:
               mime = "audio/aac";
               break;
            case 5:
               mime = "audio/x-tone-seq";
               break;
            case 6:
               mime = "application/x-smaf";
               break;
            case 7:
               mime = "text/x-imelody";
               break;
            case 8:
               mime = "audio/mpeg";
               break;
            case 9:
               mime = "Undefined";
               break;
            case 10:
               mime = "audio/amr";
               break;
            case 11:
               mime = "Undefined";
               break;
            case 12:
               mime = "Undefined";
               break;
            default:
               mime = "Undefined";
               break;
            }
            // A fresh kind-103 child receives the MIME string in slots[1] before reading its own
            // data, so each load replaces the previous child.
            slots[0] = new Sprite(103);
            ((Sprite) slots[0]).slots[1] = mime;
            ((Sprite) slots[0]).readState(stream);
            return;
         }

      case 103:
         {
            // Kind 103 reads a length and then that many bytes into slots[0].
            slots[0] = ColoredLine.readBytes(ColoredLine.readInt(stream), stream);
            return;
         }

      case 111:
         {
            // Kind 111 reads values[2], the enabled flag and values[1], then replaces the Vector's
            // contents with a counted list of objects. dirty is cleared once loading ends.
            values[2] = ColoredLine.readInt(stream);
            this.enabled = (short) (EntityBehavior.readBoolean(stream) ? 1 : 0);
            values[1] = ColoredLine.readInt(stream);
            Vector vector = (Vector) slots[0];
            int size = ColoredLine.readInt(stream);
            // The same Vector object is reused: it is emptied first and then sized for the
            // incoming count.
            vector.removeAllElements();
            vector.ensureCapacity(size);
            for (int n = 0; n < size; n++)
            {
               vector.addElement((Sprite) EntityBehavior.readValue((byte) -1, true, false, stream));
            }
            dirty = 0;
            return;
         }

      case 117:
         Game.readTrackTarget(stream, this);
         return;

      case 129:
         Game.readTrackTarget(stream, this);
         // Kind 129 reads the same track target as kind 117, then its key array into slots[2].
         slots[2] = (short[]) EntityBehavior.readValue((byte) 11, false, false, stream);
         return;

      case 149:
         thesimspool.readCommon(stream, this);
         slots[3] = null;
         // Kind 149 reads its text, font, alignment byte, a compressed short and the visible flag,
         // in that order. ObjectUtil.updateLayout then runs, and ColoredLine.layoutText follows
         // only when visible is 0.
         slots[3] = (Game) EntityBehavior.readValue((byte) 12, false, false, stream);
         slots[2] = (Sprite) EntityBehavior.readValue((byte) 24, false, false, stream);
         index = thesimspool.readByte(stream);
         EntityBehavior.readCompressedShort(stream);
         visible = (short) (EntityBehavior.readBoolean(stream) ? 1 : 0);
         ObjectUtil.updateLayout(this);
         if (visible == 0)
         {
            ColoredLine.layoutText(true, this);
         }
         return;

      case 153:
         {
            // Kind 153 reads a word count into values[1] and then 4 bytes per word from the
            // stream's slots[1]; a count of 2 reads 8 bytes.
            values[1] = ColoredLine.readInt(stream);
            int count = values[1];
            byte[] bytes = new byte[count * 4];
            ObjectUtil.read(bytes, 0, count * 4, (Sprite) stream.slots[1]);
            int[] words = new int[count];
            int out = 0;
            int pos = 0;
            int end = count << 2;
            // big-endian 32-bit words
            while (pos < end)
            {
               int second = pos + 1;
               int third = second + 1;
               // Each word puts its first byte in the top position, so 0x12, 0x34, 0x56, 0x78 give
               // 0x12345678. The first byte needs no mask because shifting it by 24 drops its
               // sign-extended bits, while the other three are masked with 0xff.
               int high = (bytes[second] & 0xff) << 16 | bytes[pos] << 24 | (bytes[third] & 0xff) << 8;
               int fourth = third + 1;
               pos = fourth + 1;
               words[out] = high | bytes[fourth] & 0xff;
               out++;
            }
            slots[0] = words;
            return;
         }

      case 154:
         // Kind 154 reads a short array into slots[1] and a nested object into slots[0].
         slots[1] = (short[]) EntityBehavior.readValue((byte) 8, false, false, stream);
         slots[0] = (Sprite) EntityBehavior.readValue((byte) -20, true, false, stream);
         return;

      case 163:
         {
            // Kind 163 rebuilds a byte buffer. The header starts at 33 bytes and grows by
            // tableSize * 3 + 12 when tableSize is positive. It grows by extraSize + 12 when
            // extraSize is positive, and in that case extraSize + 4 bytes are taken out of the
            // remaining count. With total 1000 and both sizes 0 the buffer is 33 + 1000 - 3 = 1030
            // bytes; with extraSize 10 it is 55 + 986 - 3 = 1038.
            int total = ColoredLine.readInt(stream);
            int remaining = total;
            short tableSize = EntityBehavior.readCompressedShort(stream);
            short extraSize = EntityBehavior.readCompressedShort(stream);
            boolean keep = EntityBehavior.readBoolean(stream);
            int headerSize = 33;
            int tableBytes = tableSize * 3;
            if (tableSize > 0)
            {
               tableBytes += 12;
               headerSize = 33 + tableBytes;
            }
            if (extraSize > 0)
            {
               headerSize += extraSize + 12;
               remaining = total - (extraSize + 4);
            }
            byte[] bytes = new byte[headerSize + (4 + remaining - 21 + 10 + 4)];
            // The writes are chained: the result of each thesimspool.readInto or
            // ColoredLine.writeChars call is the start offset of the next. The first 17 stream
            // bytes are followed by a gap of tableBytes.
            int offset = thesimspool.readInto(stream, 17, bytes, ColoredLine.writeChars("", bytes, 0)) + tableBytes;
            if (extraSize > 0)
            {
               // When extraSize is positive, two zero bytes and then extraSize as a 16-bit number,
               // high byte first, are written before extraSize + 4 more stream bytes. For example,
               // 300 is written as 0x01, 0x2C.
               int next = offset + 1;
               bytes[offset] = 0;
               int afterZero = next + 1;
               bytes[next] = 0;
               int afterHigh = afterZero + 1;
               bytes[afterZero] = (byte) (extraSize >>> 8);
               int afterLow = afterHigh + 1;
               bytes[afterHigh] = (byte) (extraSize & 0xff);
               offset = thesimspool.readInto(stream, extraSize + 4, bytes, ColoredLine.writeChars("", bytes, afterLow));
            }
            ColoredLine.writeChars("", bytes,
                  thesimspool.readInto(stream, remaining - 21, bytes, ColoredLine.writeChars("", bytes, thesimspool.readInto(stream, 4, bytes, offset))));
            // The buffer and a second byte array read from the stream go to ObjectUtil.build.
            // slots[0] keeps the buffer only when keep was true and is null otherwise.
            ObjectUtil.build(bytes, (byte[]) EntityBehavior.readValue((byte) 3, false, false, stream), this);
            if (!keep)
            {
               bytes = null;
            }
            slots[0] = bytes;
            return;
         }

      case 186:
         {
            // Kind 186 copies enabled and dirty from the nested source, applies the byte array
            // read next, and keeps the source in slots[2].
            Sprite source = (Sprite) EntityBehavior.readValue((byte) -20, true, false, stream);
            this.enabled = source.enabled;
            dirty = source.dirty;
            thesimspool.apply(source, (byte[]) EntityBehavior.readValue((byte) 3, false, false, stream), this);
            slots[2] = source;
            return;
         }

      case 193:
         {
            thesimspool.readExtended(stream, this);
            int selected = ColoredLine.readInt(stream);
            counters[4] = (short) (EntityBehavior.readBoolean(stream) ? 1 : 0);
            counters[3] = (short) (EntityBehavior.readBoolean(stream) ? 1 : 0);
            // A negative selection index means nothing is selected, so ObjectUtil.select runs only
            // for 0 or more.
            if (selected >= 0)
            {
               ObjectUtil.select(selected, false, this);
            }
            return;
         }

      case 212:
         thesimspool.readExtended(stream, this);
         return;

      default:
         thesimspool.readBase(stream, this);
         return;
      }
   }

   /**
    * Saves or loads one property of this object through track. Types 48, 92 and 149 pass every
    * property to ColoredLine.syncProperty, and the eight types in the second group ignore all
    * properties. The remaining types handle property 13, the rectangle, themselves and pass any
    * other property on.
    */
   public void syncProperty(int property, boolean isLoad, Sprite track)
   {
      switch (type)
      {
      case 48:
      case 92:
      case 149:
         ColoredLine.syncProperty(property, isLoad, track, this);
         return;

      case 91:
      case 110:
      case 111:
      case 117:
      case 129:
      case 146:
      case 175:
      case 178:
         return;

      default:
         if (isLoad)
         {
            switch (property)
            {
            case 13:
               {
                  // Loading property 13 sets the stored rectangle, then translates by the change
                  // in position measured against the offsets saved before setRect. An old position
                  // of (10, 20) and a stored one of (15, 18) give a translate of (5, -2).
                  short[] rect = thesimspool.storedRect(track);
                  short x = rect[0];
                  short y = rect[1];
                  short w = rect[2];
                  short h = rect[3];
                  short oldX = this.offsetX;
                  short oldY = this.offsetY;

                  Game.setRect(x, y, w, h, this);
                  Game.translate((short) (x - oldX), (short) (y - oldY), this);
                  return;
               }
            default:
               break;
            }
         }
         else
         {
            switch (property)
            {
            case 13:
               // Saving property 13 stores offsetX, offsetY, width and enabled as x, y, width and
               // height.
               ObjectUtil.storeRect(this.offsetX, this.offsetY, width, this.enabled, track);
               return;
            default:
               break;
            }
         }

         ColoredLine.syncProperty(property, isLoad, track, this);
         return;
      }
   }

   /**
    * Builds a linked kind from three sprites, all passed to EntityBehavior.setLinks. The kinds
    * differ in value count and starting values, such as values[1] = -1 for 88 and values[0] = -1
    * for 109 and 173. Any code not listed builds a kind 21 with four slots.
    */
   public Sprite(Sprite first, Sprite second, Sprite third, int kind)
   {
      switch (kind)
      {
      case 15:
         Game.setup((short) 15, 3, 0, 0, this);
         EntityBehavior.setLinks(first, second, third, this);
         return;

      case 23:
         Game.setup((short) 23, 3, 0, 0, this);
         EntityBehavior.setLinks(first, second, third, this);
         dirty = 1;
         return;

      case 49:
         Game.setup((short) 49, 3, 0, 0, this);
         EntityBehavior.setLinks(first, second, third, this);
         return;

      case 67:
         Game.setup((short) 67, 3, 0, 0, this);
         EntityBehavior.setLinks(first, second, third, this);
         return;

      case 85:
         Game.setup((short) 85, 3, 0, 1, this);
         EntityBehavior.setLinks(first, second, third, this);
         return;

      case 88:
         Game.setup((short) 88, 3, 0, 3, this);
         EntityBehavior.setLinks(first, second, third, this);
         values[1] = -1;
         return;

      case 109:
         Game.setup((short) 109, 3, 0, 1, this);
         EntityBehavior.setLinks(first, second, third, this);
         values[0] = -1;
         return;

      case 140:
         Game.setup((short) 140, 3, 0, 1, this);
         EntityBehavior.setLinks(first, second, third, this);
         return;

      case 159:
         Game.setup((short) 159, 3, 0, 0, this);
         EntityBehavior.setLinks(first, second, third, this);
         return;

      case 161:
         Game.setup((short) 161, 3, 0, 0, this);
         EntityBehavior.setLinks(first, second, third, this);
         return;

      case 171:
         Game.setup((short) 171, 3, 0, 0, this);
         EntityBehavior.setLinks(first, second, third, this);
         return;

      case 172:
         Game.setup((short) 172, 3, 0, 0, this);
         EntityBehavior.setLinks(first, second, third, this);
         return;

      case 173:
         Game.setup((short) 173, 3, 0, 1, this);
         EntityBehavior.setLinks(first, second, third, this);
         values[0] = -1;
         return;

      case 211:
         Game.setup((short) 211, 3, 0, 0, this);
         EntityBehavior.setLinks(first, second, third, this);
         return;

      default:
         Game.setup((short) 21, 4, 0, 0, this);
         EntityBehavior.setLinks(first, second, third, this);
         return;
      }
   }

   /**
    * Kind 55 keeps second in slots[0], first in slots[1] and two 27-entry arrays from
    * EntityBehavior.zeroArray; the kind argument is not examined.
    */
   public Sprite(Sprite first, Sprite second, int kind)
   {
      Game.setup((short) 55, 4, 0, 0, this);
      slots[2] = EntityBehavior.zeroArray(27);
      slots[3] = EntityBehavior.zeroArray(27);
      slots[1] = first;
      slots[0] = second;
   }

   /**
    * Kind 127 keeps Games built from first, fifth and third in slots[1], slots[2] and slots[3],
    * and owner in slots[0].
    */
   public Sprite(Game first, Game second, Game third, Game fourth, Game fifth, Sprite owner, int kind)
   {
      Game.setup((short) 127, 4, 0, 0, this);
      slots[1] = new Game(first);
      new Game(second);
      slots[2] = new Game(fifth);
      new Game(fourth);
      slots[3] = new Game(third);
      slots[0] = owner;
   }

   /**
    * Kind 191 zeroes its four values before calling thesimspool.initRotation with source, x and y.
    */
   public Sprite(Sprite source, int x, int y, int kind)
   {
      Game.setup((short) 191, 0, 0, 4, this);
      values[0] = 0;
      values[1] = 0;
      values[2] = 0;
      values[3] = 0;

      thesimspool.initRotation(source, x, y, this);
   }

   /**
    * Builds a kind derived from an existing object. The chain checks 3, 87, 44, 24, 82, 191, 169,
    * 64, 146 and 7, and any other code builds a kind 177 that holds source and an 18-int array and
    * is reset with ColoredLine.reset.
    */
   public Sprite(Sprite source, int kind)
   {
      if (kind != 3)
      {
         if (kind != 87)
         {
            if (kind != 44)
            {
               if (kind != 24)
               {
                  if (kind != 82)
                  {
                     if (kind != 191)
                     {
                        if (kind != 169)
                        {
                           if (kind != 64)
                           {
                              if (kind != 146)
                              {
                                 if (kind != 7)
                                 {
                                    Game.setup((short) 177, 2, 0, 1, this);
                                    slots[1] = new int[18];
                                    slots[0] = source;
                                    ColoredLine.reset(this);
                                    return;
                                 }
                                 // Kind 7 keeps source in slots[10], two kind-100 objects set to
                                 // identity, six kind-64 triples, a kind-61 child, two lookup
                                 // tables and a triangular table. It ends with a kind-3 child
                                 // built from source's slots[5].
                                 Game.setup((short) 7, 15, 0, 4, this);
                                 slots[14] = null;
                                 slots[0] = new Sprite[20];
                                 slots[13] = EntityBehavior.zeroArray(256);
                                 slots[12] = EntityBehavior.zeroArray(256);
                                 slots[10] = source;
                                 values[1] = 0;
                                 dirty = 1;
                                 slots[1] = new Sprite(61);
                                 values[2] = 0;
                                 slots[2] = new Sprite(100);
                                 slots[3] = new Sprite(100);
                                 slots[4] = new Sprite(64);
                                 slots[5] = new Sprite(64);
                                 slots[8] = new Sprite(64);
                                 slots[7] = new Sprite(64);
                                 slots[6] = new Sprite(64);
                                 slots[9] = new Sprite(64);
                                 ObjectUtil.setIdentity(16, (Sprite) slots[2]);
                                 ObjectUtil.setIdentity(16, (Sprite) slots[3]);
                                 // The triangular table has values[0] rows, a count taken from
                                 // values[7] of source's slots[5]. Row r holds r + 1 entries, all
                                 // -65536, so 3 rows hold 1, 2 and 3 entries.
                                 values[0] = ((Sprite) ((Sprite) slots[10]).slots[5]).values[7];
                                 slots[14] = new int[values[0]][];
                                 for (int row = 0; row < values[0]; row++)
                                 {
                                    ((int[][]) slots[14])[row] = new int[row + 1];
                                    for (int col = 0; col < row + 1; col++)
                                    {
                                       ((int[][]) slots[14])[row][col] = -65536;
                                    }
                                 }
                                 // Entry n of slots[13] is ColoredLine.sqrt(16, n * 64) and entry
                                 // n of slots[12] is ColoredLine.sqrt(16, n * 256), so entry 4
                                 // uses 256 and 1024.
                                 int fine = 0;
                                 int coarse = 0;
                                 for (int n = 0; n < 256; n++)
                                 {
                                    ((int[]) slots[13])[n] = ColoredLine.sqrt(16, fine);
                                    ((int[]) slots[12])[n] = ColoredLine.sqrt(16, coarse);
                                    fine += 64;
                                    coarse += 256;
                                 }
                                 slots[11] = new Sprite((Sprite) ((Sprite) slots[10]).slots[5], 3);
                                 return;
                              }
                              // Kind 146 keeps source in slots[2] and two two-entry EntityBehavior
                              // tables, both left empty.
                              Game.setup((short) 146, 5, 0, 1, this);
                              slots[0] = new EntityBehavior[2];
                              slots[1] = new EntityBehavior[2];
                              slots[2] = source;
                              values[0] = 0;
                              for (int n = 0; n < ((EntityBehavior[]) slots[0]).length; n++)
                              {
                                 ((EntityBehavior[]) slots[0])[n] = null;
                              }
                              for (int n = 0; n < ((EntityBehavior[]) slots[1]).length; n++)
                              {
                                 ((EntityBehavior[]) slots[1])[n] = null;
                              }
                              return;
                           }
                           Game.setup((short) 64, 0, 0, 3, this);
                           values[0] = source.values[0];
                           values[1] = source.values[1];
                           values[2] = source.values[2];
                           return;
                        }
                        // Kind 169 keeps source in slots[2], sixteen cleared flags and a kind-177
                        // child whose slots[0] points back at this object. Only when source's mode
                        // is 3 does it put a child in slots[3], chosen by level: levels 4 to 15
                        // map to kinds 97, 65, 203, 69, 128, 199, 54, 120, 165, 33, 134 and 158.
                        // Any other level leaves slots[3] unset.
                        Game.setup((short) 169, 4, 0, 12, this);
                        slots[0] = new boolean[16];
                        slots[2] = source;
                        values[9] = 4;
                        values[10] = 4;
                        values[4] = 18;
                        values[3] = 0;
                        values[5] = 0;
                        values[8] = 1;
                        slots[1] = new Sprite(this, 177);
                        for (int n = 0; n < 16; n++)
                        {
                           ((boolean[]) slots[0])[n] = false;
                        }
                        if (ColoredLine.getMode((Sprite) slots[2]) == 3)
                        {
                           switch (ColoredLine.levelOf(EntityBehavior.levelIndex((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7])))
                           {
                           case 4:
                              slots[3] = new Sprite(97);
                              return;

                           case 5:
                              slots[3] = new Sprite(65);
                              return;

                           case 6:
                              slots[3] = new Sprite(203);
                              return;

                           case 7:
                              slots[3] = new Sprite(69);
                              return;

                           case 8:
                              slots[3] = new Sprite(128);
                              return;

                           case 9:
                              slots[3] = new Sprite(199);
                              return;

                           case 10:
                              slots[3] = new Sprite(54);
                              return;

                           case 11:
                              slots[3] = new Sprite(120);
                              return;

                           case 12:
                              slots[3] = new Sprite(165);
                              return;

                           case 13:
                              slots[3] = new Sprite(33);
                              return;

                           case 14:
                              slots[3] = new Sprite(134);
                              return;

                           case 15:
                              slots[3] = new Sprite(158);
                              break;

                           default:
                              break;
                           }
                        }
                        return;
                     }
                     // Kind 191 copies all four values from source.
                     Game.setup((short) 191, 0, 0, 4, this);
                     values[0] = source.values[0];
                     values[1] = source.values[1];
                     values[2] = source.values[2];
                     values[3] = source.values[3];
                     return;
                  }
                  // Kind 82 reads source's slots[0] as at least four edge objects and derives a
                  // centre and a half-span from their values[13]. values[2] is left plus half of
                  // right, and values[4] is (right - 2114 - (left + 2114)) >> 1, with the shift
                  // applied to the whole difference because >> binds looser than minus; top and
                  // bottom work the same way. With a kind-44 source, whose edges hold 0, 65536, 0
                  // and 131072, this gives 32768, 65536, 30654 and 63422 in values[2] to
                  // values[5].
                  Game.setup((short) 82, 7, 0, 6, this);
                  slots[6] = ColoredLine.newMatrix(3, 4);
                  slots[0] = new boolean[3];
                  slots[5] = source;
                  slots[4] = new Sprite(0, 64);
                  slots[2] = new Sprite(0, 64);
                  slots[3] = new Sprite(0, 64);
                  values[2] = 0;
                  values[3] = 0;
                  values[4] = 0;
                  values[5] = 0;
                  values[1] = 0;
                  slots[1] = new Sprite(17, 170);
                  int left = ((Sprite[]) source.slots[0])[0].values[13];
                  int right = ((Sprite[]) source.slots[0])[1].values[13];
                  int top = ((Sprite[]) source.slots[0])[2].values[13];
                  int bottom = ((Sprite[]) source.slots[0])[3].values[13];
                  values[2] = left + (right >> 1);
                  values[3] = top + (bottom >> 1);
                  values[4] = right - 2114 - (left + 2114) >> 1;
                  values[5] = bottom - 2114 - (top + 2114) >> 1;
                  return;
               }
               // Kind 24 extends the shared screen base with 49 Game entries, 14 empty Sprite
               // entries, two kind-91 children, a timer started with false, a kind-146 holder
               // built from source and a kind-178 child. It also keeps source in slots[13], sets
               // values[5] to values[7] to -1 and sets values[4] to 4.
               Game.setup((short) 24, 17, 0, 8, this);
               EntityBehavior.initScreenBase(this);
               slots[15] = new Game[49];
               slots[10] = new Sprite[14];
               Sprite[] cards = new Sprite[2];
               for (int n = 0; n < 2; n++)
               {
                  cards[n] = new Sprite(91);
               }
               slots[14] = cards;
               slots[13] = source;
               slots[16] = new Sprite(false, 104);
               values[5] = -1;
               values[6] = -1;
               values[7] = -1;
               values[4] = 4;
               slots[7] = new Sprite(source, 146);
               slots[12] = null;
               slots[8] = new Sprite(178);
               for (int n = 0; n < ((Sprite[]) slots[10]).length; n++)
               {
                  ((Sprite[]) slots[10])[n] = null;
               }
               return;
            }
            // Kind 44 builds sixteen kind-170 shapes with ids 0 to 15, four kind-32 edges and six
            // pocket entries; the edges and pockets are numbered from the id counter in values[7].
            Game.setup((short) 44, 4, 0, 9, this);
            slots[1] = new Sprite[16];
            slots[2] = new Sprite[6];
            slots[0] = new Sprite[4];
            values[8] = 65536;
            values[2] = 131072;
            slots[3] = source;
            new Sprite(0, 64);
            values[6] = 0;
            values[4] = 0;
            values[3] = 0;
            values[5] = 0;
            for (int n = 0; n < 16; n++)
            {
               ((Sprite[]) slots[1])[n] = new Sprite(n, 170);
            }
            // The counter in values[7] is first advanced by 16, then each edge takes the next id
            // by post-incrementing it. Edge 1 gets values[8] and edge 3 gets values[2], while
            // edges 0 and 2 get 0.
            values[7] = values[7] + 16;
            Sprite[] edges = (Sprite[]) slots[0];
            int id = values[7];
            values[7] = id + 1;
            edges[0] = new Sprite(id, 0, 0, 32);
            edges = (Sprite[]) slots[0];
            id = values[7];
            values[7] = id + 1;
            edges[1] = new Sprite(id, 1, values[8], 32);
            edges = (Sprite[]) slots[0];
            id = values[7];
            values[7] = id + 1;
            edges[2] = new Sprite(id, 2, 0, 32);
            edges = (Sprite[]) slots[0];
            id = values[7];
            values[7] = id + 1;
            edges[3] = new Sprite(id, 3, values[2], 32);
            // The inner limits sit 2114 inside each edge. With edges of 0, 65536, 0 and 131072
            // this gives values[5] 2114, values[3] 63422, values[6] 2114 and values[4] 128958.
            values[6] = ((Sprite[]) slots[0])[2].values[13] + 2114;
            values[4] = ((Sprite[]) slots[0])[3].values[13] - 2114;
            values[3] = ((Sprite[]) slots[0])[1].values[13] - 2114;
            values[5] = ((Sprite[]) slots[0])[0].values[13] + 2114;
            // The six thesimspool.addPocket calls take consecutive blocks of five ids starting at
            // the current counter, and the counter is then moved past all thirty.
            int segment = values[7];
            thesimspool.addPocket(segment, 0, 6766, 0, 0, 6766, 162422, 146409, 3526, this);
            segment += 5;
            thesimspool.addPocket(segment, 1, 65536, 6766, 58770, 0, 59478, 43465, 3526, this);
            segment += 5;
            thesimspool.addPocket(segment, 4, 0, 124306, 6766, 131072, 265365, 249352, 3526, this);
            segment += 5;
            thesimspool.addPocket(segment, 5, 58770, 131072, 65536, 124306, 368309, 352296, 3526, this);
            segment += 5;
            thesimspool.addPocket(segment, 2, 0, 60336, 0, 70736, 220757, 191017, 0, this);
            thesimspool.addPocket(segment + 5, 3, 65536, 70736, 65536, 60336, 14870, 396904, 0, this);
            values[7] = values[7] + 30;
            // The low 32 bits of the clock are stored in the shared globals, as Sprite(4) also
            // does.
            int now = (int) System.currentTimeMillis();
            thesimspool.globals.values[0] = now;
            return;
         }
         // Kind 87 passes source's values[0], values[4] and values[6] to ObjectUtil.initShape in
         // the positions the five-argument kind-87 constructor uses for id, x and y. It copies the
         // direction from values[13] and values[14] without rescaling it.
         Game.setup((short) 87, 0, 0, 15, this);
         ObjectUtil.initShape(source.values[0], source.values[4], 0, source.values[6], this);
         values[13] = 0;
         values[14] = 0;
         values[13] = source.values[13];
         values[14] = source.values[14];
         return;
      }
      // Kind 3 keeps source in slots[0], -1 in values[1] and values[2], and a 7936-entry array
      // from EntityBehavior.zeroArray in slots[1].
      Game.setup((short) 3, 2, 0, 3, this);
      slots[1] = null;
      slots[0] = source;
      values[1] = -1;
      values[2] = -1;
      slots[1] = EntityBehavior.zeroArray(7936);
   }

   /**
    * Kind 147 binds to source with the given value through ObjectUtil.bind; the kind argument is
    * not examined.
    */
   public Sprite(Sprite source, int value, int kind)
   {
      Game.setup((short) 147, 3, 0, 3, this);
      ObjectUtil.bind(source, value, false, this);
   }

   /**
    * Kind 180 keeps a Game built from text in slots[1], count in values[0] and items in slots[0].
    * The array itself is kept rather than copied, so changes the caller makes to it show here.
    */
   public Sprite(Game text, Sprite[] items, int count, int kind)
   {
      Game.setup((short) 180, 2, 0, 2, this);
      slots[0] = null;
      slots[1] = new Game(text);
      values[0] = count;
      slots[0] = items;
   }

   /**
    * Kind 0 places a shape with id -1 at (x, y) and keeps the given id in values[15]. It stores
    * startValue, 0 and endValue in values[1] to values[3] and the direction in values[13] and
    * values[14].
    */
   public Sprite(int id, int x, int y, Sprite first, Sprite second, Sprite third, Sprite fourth, Sprite fifth, int dx, int dy,
         int startValue, int endValue)
   {
      Game.setup((short) 0, 5, 0, 16, this);
      ObjectUtil.initShape(-1, x, 0, y, this);
      values[15] = id;
      values[13] = 0;
      values[14] = 0;
      // Each of the five sprites becomes a kind-87 object: first goes to slots[3], second to
      // slots[4], third to slots[2], fourth to slots[1] and fifth to slots[0].
      slots[3] = new Sprite(first, 87);
      slots[4] = new Sprite(second, 87);
      slots[2] = new Sprite(third, 87);
      slots[1] = new Sprite(fourth, 87);
      slots[0] = new Sprite(fifth, 87);
      values[1] = startValue;
      values[2] = 0;
      values[3] = endValue;
      values[13] = dx;
      values[14] = dy;
   }
}
