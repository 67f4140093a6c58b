public final class ObjectUtil
{
    public static Object element(int index, Sprite pack)
    {
        throw new RuntimeException("unfilled: ObjectUtil.element");
    }

    public static Sprite child(int index, Sprite list)
    {
        throw new RuntimeException("unfilled: ObjectUtil.child");
    }

    public static void select(int index, boolean scroll, Sprite list)
    {
        throw new RuntimeException("unfilled: ObjectUtil.select");
    }

    public static Sprite current(Sprite screen)
    {
        throw new RuntimeException("unfilled: ObjectUtil.current");
    }

    public static void setChildActive(int index, boolean on, Sprite list)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setChildActive");
    }

    public static void setFlag(int index, boolean on, Sprite list)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setFlag");
    }

    public static void setCount(int value, Sprite code)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setCount");
    }

    public static void clearSlots(Sprite editor)
    {
        throw new RuntimeException("unfilled: ObjectUtil.clearSlots");
    }

    public static boolean hasPending(Sprite profile)
    {
        throw new RuntimeException("unfilled: ObjectUtil.hasPending");
    }

    public static int stateOf(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.stateOf");
    }

    public static boolean isPending(Sprite player)
    {
        throw new RuntimeException("unfilled: ObjectUtil.isPending");
    }

    public static boolean isOpen(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.isOpen");
    }

    public static boolean isComplete(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.isComplete");
    }

    public static void step(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.step");
    }

    public static void setState(int state, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setState");
    }

    public static void setActive(boolean on, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setActive");
    }

    public static void setChanged(boolean on, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setChanged");
    }

    public static int getMaxValue(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.getMaxValue");
    }

    public static Game getStatusText(Sprite screen)
    {
        throw new RuntimeException("unfilled: ObjectUtil.getStatusText");
    }

    public static int percentage(int mode, Sprite stats)
    {
        throw new RuntimeException("unfilled: ObjectUtil.percentage");
    }

    public static void initSlotsCount(int flags, Sprite screen)
    {
        throw new RuntimeException("unfilled: ObjectUtil.initSlotsCount");
    }

    public static void bindDefault(Sprite pack, Sprite target)
    {
        throw new RuntimeException("unfilled: ObjectUtil.bindDefault");
    }

    public static void layoutDefault(Sprite screen)
    {
        throw new RuntimeException("unfilled: ObjectUtil.layoutDefault");
    }

    public static void prepare(Sprite screen)
    {
        throw new RuntimeException("unfilled: ObjectUtil.prepare");
    }

    public static void setText(Game text, Sprite label)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setText");
    }

    public static void updateLayout(Sprite label)
    {
        throw new RuntimeException("unfilled: ObjectUtil.updateLayout");
    }

    public static void setSize(short w, short h, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setSize");
    }

    public static void storeRect(short x, short y, short w, short h, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.storeRect");
    }

    public static boolean isVisible(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.isVisible");
    }

    public static boolean isSelectable(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.isSelectable");
    }

    public static void setToggle(Sprite toggle, int on, int id)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setToggle");
    }

    public static boolean isSoundOn()
    {
        throw new RuntimeException("unfilled: ObjectUtil.isSoundOn");
    }

    public static void playSound(int id, Sprite screen)
    {
        throw new RuntimeException("unfilled: ObjectUtil.playSound");
    }

    public static void refreshColumns(int index, Sprite screen)
    {
        throw new RuntimeException("unfilled: ObjectUtil.refreshColumns");
    }

    public static void refreshRows(int index, Sprite screen)
    {
        throw new RuntimeException("unfilled: ObjectUtil.refreshRows");
    }

    public static void clearState(Sprite hud)
    {
        throw new RuntimeException("unfilled: ObjectUtil.clearState");
    }

    public static void focus(Sprite root)
    {
        throw new RuntimeException("unfilled: ObjectUtil.focus");
    }

    public static void advance(Sprite action)
    {
        throw new RuntimeException("unfilled: ObjectUtil.advance");
    }

    public static void finish(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.finish");
    }

    public static void activate(int previous, Sprite page)
    {
        throw new RuntimeException("unfilled: ObjectUtil.activate");
    }

    public static void activate(int state)
    {
        throw new RuntimeException("unfilled: ObjectUtil.activate");
    }

    public static int computeDuration(boolean entering, boolean extra, Sprite content, Sprite screen)
    {
        throw new RuntimeException("unfilled: ObjectUtil.computeDuration");
    }

    public static void applyChange(Sprite control, int param, Sprite settings)
    {
        throw new RuntimeException("unfilled: ObjectUtil.applyChange");
    }

    public static void setStage(int phase, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setStage");
    }

    public static void setPhase(int phase, int time, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setPhase");
    }

    public static void setRate(int rate, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setRate");
    }

    public static void setTimer(int time, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setTimer");
    }

    public static void setIndex(int index, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setIndex");
    }

    public static int getFrame(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.getFrame");
    }

    public static void setFrame(int value, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setFrame");
    }

    public static void invalidate(boolean on, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.invalidate");
    }

    public static void detach(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.detach");
    }

    public static void assignTo(Sprite owner, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.assignTo");
    }

    public static Sprite getOwner(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.getOwner");
    }

    public static void assign(Game src, Game dst)
    {
        throw new RuntimeException("unfilled: ObjectUtil.assign");
    }

    public static Game substring(int start, int end, Game text)
    {
        throw new RuntimeException("unfilled: ObjectUtil.substring");
    }

    public static void ensureCapacity(int n, Game text)
    {
        throw new RuntimeException("unfilled: ObjectUtil.ensureCapacity");
    }

    public static String asString(Game text)
    {
        throw new RuntimeException("unfilled: ObjectUtil.asString");
    }

    public static Game charText(byte b)
    {
        throw new RuntimeException("unfilled: ObjectUtil.charText");
    }

    public static void drawChars(Sprite g, Game text, short x, short y, short start, int len, Sprite font)
    {
        throw new RuntimeException("unfilled: ObjectUtil.drawChars");
    }

    public static void read(byte[] buf, int off, int len, Sprite stream)
    {
        throw new RuntimeException("unfilled: ObjectUtil.read");
    }

    public static Object readArray(int n, Sprite stream)
    {
        throw new RuntimeException("unfilled: ObjectUtil.readArray");
    }

    public static void open(int part, Sprite stream)
    {
        throw new RuntimeException("unfilled: ObjectUtil.open");
    }

    public static void close(int part, Sprite stream)
    {
        throw new RuntimeException("unfilled: ObjectUtil.close");
    }

    public static void writeByte(byte b, Sprite stream)
    {
        throw new RuntimeException("unfilled: ObjectUtil.writeByte");
    }

    public static void setFlags(int flags, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setFlags");
    }

    public static void build(byte[] png, byte[] palette, Sprite img)
    {
        throw new RuntimeException("unfilled: ObjectUtil.build");
    }

    public static void finishLoad(Sprite model)
    {
        throw new RuntimeException("unfilled: ObjectUtil.finishLoad");
    }

    public static void bind(Sprite source, int value, boolean loop, Sprite group)
    {
        throw new RuntimeException("unfilled: ObjectUtil.bind");
    }

    public static void initRange(int first, int second, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.initRange");
    }

    public static void releaseAll(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.releaseAll");
    }

    public static int[] copy(int[] a)
    {
        throw new RuntimeException("unfilled: ObjectUtil.copy");
    }

    public static int valueAt(int index, Sprite stats)
    {
        throw new RuntimeException("unfilled: ObjectUtil.valueAt");
    }

    public static int getFacingZ(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.getFacingZ");
    }

    public static void initShape(int id, int x, int y, int z, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.initShape");
    }

    public static void translate(Sprite delta, int shift, Sprite quat)
    {
        throw new RuntimeException("unfilled: ObjectUtil.translate");
    }

    public static void multiply(Sprite out, Sprite v, int shift, Sprite m)
    {
        throw new RuntimeException("unfilled: ObjectUtil.multiply");
    }

    public static short screenX(int x, Sprite view)
    {
        throw new RuntimeException("unfilled: ObjectUtil.screenX");
    }

    public static void moveTo(short x, short y, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.moveTo");
    }

    public static void moveCursor(int dir, boolean repeat, Sprite board)
    {
        throw new RuntimeException("unfilled: ObjectUtil.moveCursor");
    }

    public static void turn(int amount, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.turn");
    }

    public static void align(Sprite from, Sprite ghost, Sprite out, Sprite world)
    {
        throw new RuntimeException("unfilled: ObjectUtil.align");
    }

    public static int angleBetween(Sprite a, Sprite b, Sprite c, boolean test, Sprite world)
    {
        throw new RuntimeException("unfilled: ObjectUtil.angleBetween");
    }

    public static boolean overlaps(int a, int b, int t, Sprite world)
    {
        throw new RuntimeException("unfilled: ObjectUtil.overlaps");
    }

    public static void resize(int shift, Sprite m)
    {
        throw new RuntimeException("unfilled: ObjectUtil.resize");
    }

    public static void clipTo(short x, short y, short w, short h, Sprite g)
    {
        throw new RuntimeException("unfilled: ObjectUtil.clipTo");
    }

    public static short clipWidth(Sprite g)
    {
        throw new RuntimeException("unfilled: ObjectUtil.clipWidth");
    }

    public static short imageWidth(Sprite img)
    {
        throw new RuntimeException("unfilled: ObjectUtil.imageWidth");
    }

    public static void drawFlag(Sprite g, boolean before, Sprite table)
    {
        throw new RuntimeException("unfilled: ObjectUtil.drawFlag");
    }

    public static boolean isAtEnd(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.isAtEnd");
    }

    public static boolean isType(short type, short base)
    {
        throw new RuntimeException("unfilled: ObjectUtil.isType");
    }

    public static int addMasked(int value, int delta, int mask, int shift)
    {
        throw new RuntimeException("unfilled: ObjectUtil.addMasked");
    }

    public static int glyphIndex(byte ch, Sprite font)
    {
        throw new RuntimeException("unfilled: ObjectUtil.glyphIndex");
    }

    public static int scaleValue(int value, int offset, int scale, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.scaleValue");
    }

    public static void refresh(Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.refresh");
    }

    public static int limitFor(int level)
    {
        throw new RuntimeException("unfilled: ObjectUtil.limitFor");
    }

    public static int scoreFor(int level)
    {
        throw new RuntimeException("unfilled: ObjectUtil.scoreFor");
    }

    public static void setPosition(short x, short y, Sprite s)
    {
        throw new RuntimeException("unfilled: ObjectUtil.setPosition");
    }

    public static void postEvent(Sprite sender, int code, int arg, Sprite receiver)
    {
        throw new RuntimeException("unfilled: ObjectUtil.postEvent");
    }

    public static void link(Sprite s, Sprite node)
    {
        throw new RuntimeException("unfilled: ObjectUtil.link");
    }
}
