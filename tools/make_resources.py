#!/usr/bin/env python3
"""Writes the minimal resource archive to src/main/resources/gamelib.0: the bundles of the boot (curtain), the two
splash screens, the main menu and the language choice, with their dependencies. Art is missing: images are flat
placeholders and the font is a 3x5 pixel font."""
import os, struct, zlib

# languages in registry.slots[11] order (de, en, es, fr, it): localized bundle = base + index
LOADING = ['Laden', 'Loading', 'Cargando', 'Chargement', 'Caricamento']
# per language (bundle 64L): Play, Options, Help, About, More games, Exit, Select, Back, Menu, Language
TEXTS = [['Spielen', 'Optionen', 'Hilfe', 'Info', 'Mehr Spiele', 'Beenden', 'Waehlen', 'Zurueck', 'Menue', 'Sprache'],
         ['Play', 'Options', 'Help', 'About', 'More games', 'Exit', 'Select', 'Back', 'Menu', 'Language'],
         ['Jugar', 'Opciones', 'Ayuda', 'Acerca de', 'Mas juegos', 'Salir', 'Elegir', 'Atras', 'Menu', 'Idioma'],
         ['Jouer', 'Options', 'Aide', 'A propos', 'Plus de jeux', 'Quitter', 'Choisir', 'Retour', 'Menu', 'Langue'],
         ['Gioca', 'Opzioni', 'Aiuto', 'Info', 'Altri giochi', 'Esci', 'Scegli', 'Indietro', 'Menu', 'Lingua']]
ACTIONS = [-1, -6, -7, -8, -15, -10]  # thesimspool.runAction codes of the main menu items
NAMES = ['Deutsch', 'English', 'Espanol', 'Francais', 'Italiano']
# 3x5 glyphs, one octal digit per row; lower case letters reuse the upper case cells
GLYPHS = dict(zip(" .,-!?:'/()+0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", (
    '00000 00002 00024 00700 22202 71202 02020 22000 11244 24442 42224 02720 75557 26227 71747 71317 55711 74717 '
    '74757 71122 75757 75717 25755 65656 34443 65556 74647 74644 34553 55755 72227 11152 55655 44447 57755 65555 '
    '25552 65644 25563 65655 34216 72222 55557 55552 55775 55255 55222 71247').split()))


def cs(v):  # EntityBehavior.readCompressedShort
    if -64 <= v < 64:
        return bytes([v << 1 & 0xff])
    r = v >> 7
    if -64 <= r < 64:
        return bytes([(v & 0x7f) << 1 | 1, r << 1 & 0xff])
    return bytes([(v & 0x7f) << 1 | 1, (r & 0x7f) << 1 | 1, (r >> 7) << 1 & 0xff])


def png(w, h, pixel):  # RGBA; pixel(x, y) -> (r, g, b, a)
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


class Pack:
    """One bundle. base = number of objects exported by its dependencies (back-references come first there)."""
    def __init__(self, base=0):
        self.b, self.pool, self.base, self.exports = bytearray(), 0, base, 0

    def new(self, marker=None):  # returns the back-reference index of the new object
        self.b += cs(0)
        if marker is not None:
            self.b.append(marker & 0xff)
        self.pool += 1
        return self.base + self.pool - 1

    def ref(self, i):
        self.b += cs(i + 2)

    def null(self):
        self.b += cs(1)

    def common(self, x, y, w, h, shown=1):  # thesimspool.readCommon
        self.b += cs(x) + cs(y) + cs(w) + cs(h) + bytes([shown])

    def text(self, s, norm=False):
        i = self.new(12 if norm else None)
        d = s.encode('latin-1') + b'\0'
        self.b += cs(len(d)) + d
        return i

    def shorts8(self, a):
        self.new()
        self.b += cs(len(a) // 8) + b''.join(struct.pack('>h', v) for v in a)

    def image(self, data):  # type 163; with the framing literals empty the stored body is the whole file
        i = self.new(2)
        self.b += struct.pack('>i', len(data)) + cs(0) + cs(0) + b'\0' + data
        self.null()
        return i

    def font(self, norm=False):  # type 66
        assert len(GLYPHS) == 48
        cells = sorted(set(GLYPHS.values()), key=list(GLYPHS.values()).index)
        table = []
        for code in sorted(set(map(ord, GLYPHS)) | {ord(c.lower()) for c in GLYPHS if c.isalpha()}):
            cell = cells.index(GLYPHS[chr(code).upper()])
            table += [cell * 6, 0, 6, 10, 0, 0, 8, code]
        strip = png(6 * len(cells), 10, lambda x, y: (255, 255, 255, 255) if int(cells[x // 6][y // 2], 8) >> (2 - x % 6 // 2) & 1 else (0, 0, 0, 0))
        i = self.new(24 if norm else None)
        self.new()
        self.shorts8(table)
        self.b += struct.pack('>i', 3 + table[-1] - table[7] + 1) + cs(10)
        self.new(7)
        self.null()
        self.image(strip)
        self.b.append(2)
        return i

    def label(self, x, y, w, h, text, font, align=1):  # type 149; text, font: new (str, None) or reference
        i = self.new(13)
        self.common(x, y, w, h)
        self.text(text) if isinstance(text, str) else self.ref(text)
        self.font() if font is None else self.ref(font)
        self.b += bytes([align]) + cs(0) + b'\0'
        return i

    def picture(self, x, y, w, h, rgba):  # type 48 showing a flat w x h image
        i = self.new(1)
        self.common(x, y, w, h)
        self.image(png(w, h, lambda px, py: rgba))
        self.b.append(0)
        return i

    def base_(self, marker, x, y, w, h, kind, children):  # readBase: readCommon, kind byte, children
        i = self.new(marker)
        self.common(x, y, w, h)
        self.b += bytes([kind & 0xff]) + cs(len(children))
        for child in children:
            child()
        return i

    def group(self, x, y, w, h, children):
        return self.base_(4, x, y, w, h, 0, children)

    def button(self, x, y, w, text, font, action):  # type 96 with a label: menu item, soft key
        i = self.base_(20, x, y, w, 20, 0, [lambda: self.label(0, 5, w, 10, text, font)])
        self.null()
        self.b += b'\1\0\0' + bytes([0, action & 0xff])
        return i

    def export(self, write):
        self.exports += 1
        return write()


def bundle(p):
    return b'\0' + cs(0) + cs(p.exports) + cs(p.pool) + bytes(p.b)


def splash(name, logos):  # elements 0 (slots[6]), 1 and 2 (the soft-key holders, none here), 3.. logos
    p = Pack()
    inner = []
    def logo(k):  # an EntityBehavior sprite, one frame per language
        inner.append(p.new(6))
        p.common(70, 180 + 40 * k, 100, 30)
        p.null()
        p.b.append(0)
        p.new(7)
        p.shorts8(sum(([100 * n, 0, 100, 30, 0, 0, 100, 0] for n in range(5)), []))
        p.image(png(500, 30, lambda x, y: (60 * (x // 100), 120, 200 - 40 * (x // 100), 255)))
        p.b += struct.pack('>i', 1)
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (0, 0, 0, 255)),
                                               lambda: p.label(0, 150, 240, 10, name, None)]
                             + [lambda k=k: logo(k) for k in range(logos)]))
    p.export(p.null)
    p.export(p.null)
    for i in inner:
        p.export(lambda: p.ref(i))
    return bundle(p)


def curtain():  # slot 35, the loading curtain (type 35 binds element 0); dep 63L: font, loading text
    p = Pack(2)
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (0, 0, 0, 255)),
                                               lambda: p.label(0, 155, 240, 10, 1, 0)]))
    return bundle(p)


def menu(title, entries, right=7):
    """A menu screen pack: elements 0 (the screen, slots[6]), 1 and 2 (right and left soft key, slots[4] and
    slots[3]), 3 (the list, slots[19]). Dependencies 63L (font, loading text), 64L (texts), 5, 65L, 4, 3
    export references 0 .. 11; entries are (text or 64L reference, action)."""
    p = Pack(12)
    font = 0
    n = len(entries)
    items, box, lst = [], [], []
    rows = [lambda k=k: items.append(p.button(0, 20 * k, 160, entries[k][0], font, entries[k][1])) for k in range(n)]
    def menu_list():
        i = p.base_(21, 40, 90, 160, 20 * n, 0, [lambda: box.append(p.group(0, 0, 160, 20 * n, rows))])
        p.ref(box[0])
        p.b += cs(n)
        for it in items:
            p.ref(it)
        p.b += struct.pack('>i', 0) + b'\0\0'
        return i
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (0, 60, 30, 255)),
                                               lambda: p.label(0, 40, 240, 10, title, font),
                                               lambda: lst.append(menu_list())]))
    p.export(lambda: p.button(160, 300, 80, right, font, 0))
    p.export(lambda: p.button(0, 300, 80, 8, font, 0))
    p.export(lambda: p.ref(lst[0]))
    return bundle(p)


def localized(k):
    fonts, texts = Pack(), Pack()
    fonts.export(lambda: fonts.font(True))
    fonts.export(lambda: fonts.text(LOADING[k], True))
    for t in TEXTS[k]:
        texts.export(lambda: texts.text(t, True))
    return bundle(fonts), bundle(texts)


def archive():
    bundles = {37: splash('Logo', 0), 51: splash('Title', 2), 35: curtain(),
               36: menu(10, [(2 + n, ACTIONS[n]) for n in range(6)]), 39: menu(11, [(t, 0) for t in NAMES], 9)}
    for k in range(5):
        bundles[68 + k], bundles[73 + k] = localized(k)
    empty = bundle(Pack())  # every other bundle: loadable, no objects
    order = sorted(bundles)
    head = 8 + 4 + 88 * 4
    offsets, body = [head] * 88, empty
    for n in order:
        offsets[n] = head + len(body)
        body += bundles[n]
    total = head + len(body)
    return struct.pack('>ii', 0, total) + struct.pack('>i', 88) + b''.join(struct.pack('>i', o) for o in offsets) + body


if __name__ == '__main__':
    out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'gamelib.0'), 'wb') as f:
        f.write(archive())
