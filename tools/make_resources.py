#!/usr/bin/env python3
"""Writes the minimal resource archive to src/main/resources/gamelib.0: the bundles of the boot (curtain), the two
splash screens, the main menu and the language choice, with their dependencies. Art is missing: images are flat
placeholders and the font is a 3x5 pixel font."""
import os, struct, zlib

# languages in registry.slots[11] order (de, en, es, fr, it): localized bundle = base + index
LOADING = ['Laden', 'Loading', 'Cargando', 'Chargement', 'Caricamento']
# per language (bundle 64L): Play, Options, Help, About, More games, Exit, Select, Back, Menu, Language, then the
# main menu's other matches: two players, practice, challenge
TEXTS = [['Spielen', 'Optionen', 'Hilfe', 'Info', 'Mehr Spiele', 'Beenden', 'Waehlen', 'Zurueck', 'Menue', 'Sprache',
          'Zwei Spieler', 'Training', 'Herausforderung'],
         ['Play', 'Options', 'Help', 'About', 'More games', 'Exit', 'Select', 'Back', 'Menu', 'Language',
          'Two players', 'Practice', 'Challenge'],
         ['Jugar', 'Opciones', 'Ayuda', 'Acerca de', 'Mas juegos', 'Salir', 'Elegir', 'Atras', 'Menu', 'Idioma',
          'Dos jugadores', 'Practica', 'Desafio'],
         ['Jouer', 'Options', 'Aide', 'A propos', 'Plus de jeux', 'Quitter', 'Choisir', 'Retour', 'Menu', 'Langue',
          'Deux joueurs', 'Entrainement', 'Defi'],
         ['Gioca', 'Opzioni', 'Aiuto', 'Info', 'Altri giochi', 'Esci', 'Scegli', 'Indietro', 'Menu', 'Lingua',
          'Due giocatori', 'Allenamento', 'Sfida']]
# per language, after TEXTS in 64L: every other text the screens, soft keys and the match's messages show (the
# numbered ones follow), each as (de, en, es, fr, it); tr() gives a screen pack its reference by the English text
WORDS = [('Profil', 'Profile', 'Perfil', 'Profil', 'Profilo'), ('Rekorde', 'Records', 'Marcas', 'Records', 'Record'),
         ('Pokal', 'Cup', 'Copa', 'Coupe', 'Coppa'), ('Gegner', 'Opponent', 'Rival', 'Adversaire', 'Avversario'),
         ('Bereit', 'Ready', 'Listo', 'Pret', 'Pronto'), ('Start', 'Start', 'Empezar', 'Commencer', 'Inizia'),
         ('Bearbeiten', 'Edit', 'Editar', 'Modifier', 'Modifica'),
         ('Neues Profil', 'New profile', 'Nuevo perfil', 'Nouveau profil', 'Nuovo profilo'),
         ('Neues Profil?', 'New profile?', 'Nuevo perfil?', 'Nouveau profil?', 'Nuovo profilo?'),
         ('Ja', 'Yes', 'Si', 'Oui', 'Si'), ('Nein', 'No', 'No', 'Non', 'No'),
         ('Fortsetzen', 'Resume', 'Seguir', 'Reprendre', 'Riprendi'), ('Aufgeben', 'Quit', 'Abandonar', 'Abandon', 'Abbandona'),
         ('Aufgabe: ein Stoss', 'A challenge: one shot', 'Desafio: un tiro', 'Defi: un seul coup', 'Sfida: un tiro'),
         ('Spiel aufgeben?', 'Quit this match?', 'Abandonar partida?', 'Abandonner le match?', 'Lasciare la partita?'),
         ('Gespeichertes Spiel fortsetzen?', 'Go on with the saved match?', 'Seguir la partida guardada?',
          'Reprendre le match sauve?', 'Riprendere la partita salvata?'),
         ('Gespeichertes Spiel', 'Saved match', 'Partida guardada', 'Match sauve', 'Partita salvata'),
         ('Name', 'Name', 'Nombre', 'Nom', 'Nome'), ('Team', 'Team', 'Equipo', 'Equipe', 'Squadra'),
         ('Farbe 1', 'Colour 1', 'Color 1', 'Teinte 1', 'Colore 1'), ('Farbe 2', 'Colour 2', 'Color 2', 'Teinte 2', 'Colore 2'),
         ('Farbe', 'Colour', 'Color', 'Couleur', 'Colore'), ('Objekt', 'Item', 'Objeto', 'Objet', 'Oggetto'),
         ('Stil', 'Style', 'Estilo', 'Style', 'Stile'), ('Stil 2', 'Style 2', 'Estilo 2', 'Style 2', 'Stile 2'),
         ('OK', 'OK', 'OK', 'OK', 'OK'),
         ('Profil bearbeiten', 'Edit profile', 'Editar perfil', 'Modifier profil', 'Modifica profilo'),
         ('Statistik', 'Stats', 'Datos', 'Stats', 'Dati'), ('Offen: ', 'Not won: ', 'Falta: ', 'Reste: ', 'Manca: '),
         ('Gewinne 999 Spiele', 'Win 999 matches', 'Gana 999 partidas', 'Gagne 999 matchs', 'Vinci 999 partite'),
         ('999 Spiele gewonnen', 'Won 999 matches', '999 partidas ganadas', '999 matchs gagnes', '999 partite vinte'),
         ('Schaffe 999 Aufgaben', 'Beat 999 challenges', 'Supera 999 desafios', 'Reussis 999 defis', 'Supera 999 sfide'),
         ('Alle 999 Aufgaben geloest', 'Beat all 999 challenges', 'Los 999 desafios superados', 'Les 999 defis reussis',
          'Le 999 sfide superate'),
         ('Weiter', 'Next', 'Siguiente', 'Suivant', 'Avanti'), ('Weiter so!', 'Keep potting!', 'Sigue asi!', 'Continue!', 'Continua cosi!'),
         ('Schoenes Spiel.', 'Nice game.', 'Buena partida.', 'Belle partie.', 'Bella partita.'),
         ('Neuling', 'Rookie', 'Novato', 'Debutant', 'Novizio'), ('Amateur', 'Amateur', 'Aficionado', 'Amateur', 'Dilettante'),
         ('Vereinsspieler', 'Club player', 'Jugador de club', 'Joueur de club', 'Giocatore di club'),
         ('Halbprofi', 'Semi pro', 'Semiprofesional', 'Semi-pro', 'Semipro'), ('Profi', 'Pro', 'Profesional', 'Pro', 'Pro'),
         ('Meister', 'Champion', 'Campeon', 'Champion', 'Campione'),
         ('Neuer Stil!', 'New style!', 'Nuevo estilo!', 'Nouveau style!', 'Nuovo stile!'),
         ('Neue Farbe!', 'New colour!', 'Nuevo color!', 'Nouvelle couleur!', 'Nuovo colore!'),
         ('Neues Objekt!', 'New item!', 'Nuevo objeto!', 'Nouvel objet!', 'Nuovo oggetto!'),
         ('Neue Aufgabe!', 'New challenge!', 'Nuevo desafio!', 'Nouveau defi!', 'Nuova sfida!'),
         ('Fortschritt', 'Progress', 'Progreso', 'Progres', 'Progressi'),
         ('Top-Rang', 'Top rank', 'Nivel maximo', 'Rang maximal', 'Rango massimo'),
         (' ist eine Legende', ' is a legend', ' es una leyenda', ' est une legende', ' e una leggenda'),
         ('Auszeichnung', 'Award', 'Premio', 'Recompense', 'Premio'),
         ('Siege gegen den Computer', 'Wins against the computer', 'Victorias ante la maquina', 'Victoires contre la machine',
          'Vittorie sul computer'),
         ('Geschaffte Aufgaben', 'Challenges beaten', 'Desafios superados', 'Defis reussis', 'Sfide superate'),
         ('Punkte', 'Points', 'Puntos', 'Points', 'Punti'),
         ('Runde 1', 'First round', 'Ronda 1', 'Tour 1', 'Primo turno'), ('Viertel', 'Quarters', 'Cuartos', 'Quarts', 'Quarti'),
         ('Halbfinale', 'Semis', 'Semis', 'Demies', 'Semifinali'), ('Finale', 'Final', 'Final', 'Finale', 'Finale'),
         ('Statistik', 'Statistics', 'Estadisticas', 'Statistiques', 'Statistiche'),
         ('Gegen den Computer', 'Against the computer', 'Contra la maquina', 'Contre la machine', 'Contro il computer'),
         ('Gespielt', 'Played', 'Jugadas', 'Jouees', 'Giocate'), ('Gewonnen', 'Won', 'Ganadas', 'Gagnees', 'Vinte'),
         ('Quote', 'Win rate', 'Promedio', 'Taux', 'Media'), ('Versenkt', 'Potted', 'Metidas', 'Rentrees', 'Imbucate'),
         ('8er-Sieg', 'Won on 8', 'Con la 8', 'Sur la 8', 'Con la 8'), ('Serie', 'Best run', 'Racha', 'Serie', 'Serie'),
         (': ', ': ', ': ', ' : ', ': '), ('Stoss', 'Shot', 'Tiro', 'Coup', 'Tiro'), ('verfehlt', 'missed', 'fallado', 'rate', 'mancato'),
         ('gelungen', 'made', 'logrado', 'reussi', 'riuscito'), ('Foul', 'Foul', 'Falta', 'Faute', 'Fallo'),
         ('Anstoss!', 'Break!', 'Saque!', 'Casse!', 'Apertura!'),
         ('Weisse versenkt', 'the cue ball is down', 'blanca dentro', 'blanche empochee', 'bianca in buca'),
         ('Die 8 ist versenkt', 'The 8 ball is down', 'La 8 esta dentro', 'La 8 est empochee', 'La 8 e in buca'),
         ('8 zu frueh', 'the 8 ball too early', 'la 8 muy pronto', 'la 8 trop tot', 'la 8 troppo presto'),
         ('8 mit Foul', 'the 8 ball with a foul', 'la 8 con falta', 'la 8 avec faute', 'la 8 con fallo'),
         ('keine Kugel getroffen', 'no ball hit', 'ninguna bola tocada', 'aucune bille touchee', 'nessuna bilia colpita'),
         ('falsche Kugel getroffen', 'wrong ball hit', 'bola equivocada', 'mauvaise bille touchee', 'bilia sbagliata'),
         ('gewinnt die Partie!', 'wins the frame!', 'gana la partida!', 'gagne la manche!', 'vince la partita!'),
         ('Tisch leer!', 'Table cleared!', 'Mesa limpia!', 'Table videe!', 'Tavolo pulito!'),
         ('Zeit ist um', 'Time is up', 'Sin tiempo', 'Temps ecoule', 'Tempo scaduto'),
         ('Keine Stoesse mehr', 'Out of shots', 'Sin tiros', 'Plus de coups', 'Tiri finiti'),
         ('Aufgabe geschafft!', 'Challenge won!', 'Desafio superado!', 'Defi reussi!', 'Sfida vinta!'),
         ('Aufgabe verloren', 'Challenge lost', 'Desafio perdido', 'Defi perdu', 'Sfida persa'),
         ('Versenke deine Kugeln, dann die 8, und gewinne die Partie.',
          'Pot your group of balls, then the 8 ball, to win the frame.',
          'Mete tu grupo de bolas y luego la 8 para ganar la partida.',
          'Empoche ton groupe de billes, puis la 8, pour gagner la manche.',
          'Imbuca il tuo gruppo di bilie, poi la 8, per vincere la partita.'),
         ('Ziele mit den Pfeiltasten oder 2, 4, 6, 8 und stosse mit Feuer oder 5.',
          'Aim with the arrow keys or 2, 4, 6, 8 and shoot with fire or 5.',
          'Apunta con las flechas o 2, 4, 6, 8 y tira con fuego o 5.',
          'Vise avec les fleches ou 2, 4, 6, 8 et tire avec feu ou 5.',
          'Mira con le frecce o 2, 4, 6, 8 e tira con fuoco o 5.'),
         ('In Menues waehlen hoch und runter, Feuer nimmt und die linke Softtaste geht zurueck.',
          'In the menus up and down choose, fire selects and the left soft key goes back.',
          'En los menus arriba y abajo eligen, fuego acepta y la tecla izquierda vuelve.',
          'Dans les menus haut et bas choisissent, feu valide et la touche gauche revient.',
          'Nei menu su e giu scelgono, fuoco conferma e il tasto sinistro torna indietro.'),
         ('Gewinne Aufgaben und Turniere fuer Punkte und neue Stile.',
          'Win challenges and tournaments to earn points and unlock new styles.',
          'Gana desafios y torneos para sumar puntos y abrir nuevos estilos.',
          'Gagne defis et tournois pour des points et de nouveaux styles.',
          'Vinci sfide e tornei per fare punti e sbloccare nuovi stili.'),
         ('Pool\nVersion ', 'Pool\nVersion ', 'Pool\nVersion ', 'Pool\nVersion ', 'Pool\nVersione '),
         ('\n\nEin 8-Ball-Poolspiel.', '\n\nA game of 8-ball pool.', '\n\nUn juego de pool a la 8.',
          '\n\nUn jeu de billard a la 8.', '\n\nUn gioco di biliardo a 8.'),
         ('Vibration', 'Vibration', 'Vibracion', 'Vibreur', 'Vibrazione'), ('Ton', 'Sound', 'Sonido', 'Son', 'Suono'),
         ('Stoesse ansagen', 'Call shots', 'Cantar tiros', 'Annoncer coups', 'Chiama tiri'),
         ('Ziellinien', 'Aim lines', 'Lineas de tiro', 'Lignes de visee', 'Linee di mira'),
         ('Stossansicht', 'Shot view', 'Vista de tiro', 'Vue du coup', 'Vista tiro'),
         ('Kaufen', 'Buy', 'Comprar', 'Acheter', 'Compra'), ('Mehr', 'More', 'Mas', 'Plus', 'Altro')]
WORDS += [tuple(t % n for t in ('Aufgabe %d', 'Challenge %d', 'Desafio %d', 'Defi %d', 'Sfida %d')) for n in range(1, 13)]
WORDS += [tuple(t % n for t in ('Pokal %d', 'Cup %d', 'Copa %d', 'Coupe %d', 'Coppa %d')) for n in range(1, 12)]
WORDS += [tuple(t % n for t in ('Pokal %d gewonnen!', 'You won cup %d!', 'Ganaste la copa %d!', 'Coupe %d gagnee!',
                                'Coppa %d vinta!')) for n in range(1, 12)]


def tr(s):  # the reference of an English text in 64L, after 63L's two exports
    return 2 + (TEXTS[1] + [w[1] for w in WORDS]).index(s)


ACTIONS = [-1, -6, -7, -8, -15, -10]  # thesimspool.runAction codes of the main menu items
NAMES = ['Deutsch', 'English', 'Espanol', 'Francais', 'Italiano']
# exports of the dependencies 63L (2), 64L (TEXTS and WORDS), 5, 65L, 4 (8, the checkboxes) and 3 of the screen
# packs 36-62
SCREEN_BASE = 2 + len(TEXTS[1]) + len(WORDS) + 8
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

    def picture(self, x, y, w, h, rgba, shown=1):  # type 48 showing a flat w x h image
        i = self.new(1)
        self.common(x, y, w, h, shown)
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

    def list_(self, box, rows, items, x, y, w, h, skip=0, before=(), selected=0):  # type 193 (readExtended); box: (w, h) of the rows
        content = []
        i = self.base_(21, x, y, w, h, 0, list(before) + [lambda: content.append(self.group(0, 0, box[0], box[1], rows))])
        self.ref(content[0])
        self.b += cs(len(items))
        for it in items:
            self.ref(it)
        self.b += struct.pack('>i', selected) + bytes([skip, 0])
        return i

    def button(self, x, y, w, text, font, action, highlight=False):  # type 96 with a label: menu item, soft key
        # a highlighted item is kind 1: its first child, a bar, is shown while it is selected (ObjectUtil.applyChange)
        bar = [lambda: self.picture(0, 0, w, 20, (0, 120, 60, 255), 0)] if highlight else []
        i = self.base_(20, x, y, w, 20, 1 if highlight else 0, bar + [lambda: self.label(0, 5, w, 10, text, font)])
        self.null()
        self.b += b'\1\0\0' + bytes([0, action & 0xff])
        return i

    def export(self, write):
        self.exports += 1
        return write()


def bundle(p):
    return b'\0' + cs(0) + cs(p.exports) + cs(p.pool) + bytes(p.b)


# a short silent MIDI file (audio/midi plays in MicroEmulator without a sound device): a wait, then the track's end
SILENCE = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x18\xff\x2f\x00'


def sound(p):  # type 102 (marker 15): the MIME index (1, audio/midi), then the type-103 bytes
    i = p.new(15)
    p.b += struct.pack('>ii', 1, len(SILENCE)) + SILENCE
    return i


def tracks():  # slot 6, the menus' music (ColoredLine.getResource: tracks 3, 0, 1, 2 are elements 0..3)
    p = Pack()
    for n in range(4):
        p.export(lambda: sound(p))
    return bundle(p)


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


def menu(title, entries, left=7, left_action=-10, right_action=0, banner=False, portrait=False):
    """A menu screen pack: elements 0 (the screen, slots[6]), 1 and 2 (right and left soft key, slots[4] and
    slots[3]), 3 (the list, slots[19]), with banner 4 (a label under the title), with portrait 4 (an empty group
    under the list, where the opponent screen puts the computer's team). Dependencies 63L (font, loading
    text), 64L (texts), 5, 65L, 4, 3 export references 0 .. 14; entries are (text or 64L reference, action), or a
    function writing a row."""
    p = Pack(SCREEN_BASE)
    font = 0
    n = len(entries)
    items, lst, label = [], [], []
    rows = [lambda k=k: items.append(entries[k](p, k) if callable(entries[k]) else
                                     p.button(0, 20 * k, 160, entries[k][0], font, entries[k][1], True)) for k in range(n)]
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (0, 60, 30, 255)),
                                               lambda: p.label(0, 40, 240, 10, title, font),
                                               lambda: lst.append(p.list_((160, 20 * n), rows, items, 40, min(90, 300 - 20 * n), 160, 20 * n))]
                             + ([lambda: label.append(p.label(0, 60, 240, 10, '', font))] if banner else [])
                             + ([lambda: label.append(p.group(80, 140, 80, 80, []))] if portrait else [])))
    p.export(lambda: p.button(160, 300, 80, 8, font, right_action))
    p.export(lambda: p.button(0, 300, 80, left, font, left_action))
    p.export(lambda: p.ref(lst[0]))
    if banner or portrait:
        p.export(lambda: p.ref(label[0]))
    return bundle(p)


def ingame_pack():
    """Slot 52, the in-game menu (type 168, ColoredLine.enter 168): 0 view, 1 right key, 2 left key (back to the
    match, -13), 3 the list: Resume (-13), Quit (-32, asks first); 4 the notice shown in a challenge (mode 3), 5 its
    label, 6 its text."""
    p = Pack(SCREEN_BASE)
    entries = [(tr('Resume'), -13), (tr('Quit'), -32)]
    items, refs = [], {}
    rows = [lambda k=k: items.append(p.button(0, 20 * k, 160, entries[k][0], 0, entries[k][1], True)) for k in range(2)]
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (0, 60, 30, 255)),
                                               lambda: p.label(0, 40, 240, 10, 10, 0),
                                               lambda: refs.setdefault('list', p.list_((160, 40), rows, items, 40, 90, 160, 40)),
                                               lambda: refs.setdefault('notice', p.group(0, 200, 240, 10, [
                                                   lambda: refs.setdefault('label', p.label(0, 0, 240, 10, '', 0))]))]))
    p.export(lambda: p.button(160, 300, 80, 8, 0, 0))
    p.export(lambda: p.button(0, 300, 80, 9, 0, -13))
    for n in ('list', 'notice', 'label'):
        p.export(lambda: p.ref(refs[n]))
    p.export(lambda: p.ref(tr('A challenge: one shot')))
    return bundle(p)


def box_pack():
    """Slot 48, the question box (type 198, ColoredLine.enter 198 takes its texts and keys from values[7..12]):
    0 view, 1 right and 2 left soft key, 3 the list (its scroll arrows, then the caption, a wrapped label), 4 the
    title label; texts 5 Yes, 6 No, 7 and 8 the questions on quitting the match and on the saved match, 9 and 10
    their titles."""
    p = Pack(SCREEN_BASE)
    refs, labels = {}, []
    arrows = [lambda: p.group(0, 0, 200, 8, [lambda: p.picture(96, 0, 8, 4, (255, 255, 255, 255)),
                                             lambda: p.picture(96, 4, 8, 4, (255, 255, 255, 255))])]
    rows = [lambda: labels.append(wrapped(p, 0, 0, 200, 48, '', 0))]
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (0, 40, 60, 255)),
                                               lambda: refs.setdefault('title', p.label(0, 40, 240, 10, '', 0)),
                                               lambda: refs.setdefault('list', p.list_((200, 48), rows, labels, 20, 70, 200, 210, 0, arrows))]))
    p.export(lambda: p.button(160, 300, 80, '', 0, 0))
    p.export(lambda: p.button(0, 300, 80, '', 0, 0))
    p.export(lambda: p.ref(refs['list']))
    p.export(lambda: p.ref(refs['title']))
    for t in ('Yes', 'No', 'Quit this match?', 'Go on with the saved match?', 'Quit', 'Saved match'):
        p.export(lambda: p.ref(tr(t)))
    return bundle(p)


def team_row(p, k):
    """The row of the team screen (12): kind 1 (child 0 its focus bar), its second child the six teams (the
    profile's own team is hidden by enter 12, which chooses the first other: nothing is selected in the data)."""
    i = p.base_(20, 0, 20 * k, 160, 20, 1, [lambda: p.picture(0, 0, 160, 20, (0, 120, 60, 255), 0),
                                            lambda: options(p, 6, lambda t: TEAMS[t][1], 40, 3, -1)])
    p.null()
    p.b += b'\1\0\0\0' + bytes([-1 & 0xff])  # fire (the right soft key) starts: runAction -1
    return i


def challenge_row(p, k):
    """A row of the challenge list (136, bundle 60): kind 1 (child 0 its focus bar), child 1 its label, child 2 its
    state (an EntityBehavior, EntityBehavior.updateSlotStates: cell 0 locked, 1 unlocked, 2 done); fire starts it
    (runAction -4)."""
    def state():
        p.new(6)
        p.common(144, 4, 12, 12)
        p.null()
        p.b.append(0)
        strip(p, [(12 * c, 0, 12, 12, 0, 0) for c in range(3)], 36, 12,
              lambda x, y: [(90, 90, 90, 255), (220, 200, 40, 255), (40, 200, 60, 255)][x // 12])
        p.b += struct.pack('>i', 0)
    i = p.base_(20, 0, 20 * k, 160, 20, 1, [lambda: p.picture(0, 0, 160, 20, (0, 120, 60, 255), 0),
                                            lambda: p.label(0, 5, 140, 10, tr('Challenge %d' % (k + 1)), 0), state])
    p.null()
    p.b += b'\1\0\0\0' + bytes([-4 & 0xff])
    return i


def indexed_png(w, h, colours, index):  # colour type 3: its PLTE right after IHDR, at byte 33 (ObjectUtil.build)
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = b''.join(b'\0' + bytes(index(x, y) for x in range(w)) for y in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(bytes(c) for c in colours)) + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def palette(p, colours, norm=True):  # a byte[] (marker 3): PLTE data and its CRC, as ObjectUtil.build writes them
    i = p.new(3 if norm else None)
    d = b''.join(bytes(c) for c in colours)
    p.b += cs(len(colours)) + d + struct.pack('>I', zlib.crc32(b'PLTE' + d))
    return i


def rgb(p, c):  # a short[3] (marker 11)
    i = p.new(11)
    p.b += cs(3) + struct.pack('>hhh', *c)
    return i


def recoloured(p, w, h, colours, index):  # type 186 (marker 17): its source image (type 163, bytes kept), a palette
    i = p.new(17)
    data = indexed_png(w, h, colours, index)
    p.new(2)
    p.b += struct.pack('>i', len(data)) + cs(0) + cs(0) + b'\1' + data
    p.null()
    palette(p, colours, False)
    return i


def localized(k):
    fonts, texts = Pack(), Pack()
    fonts.export(lambda: fonts.font(True))
    fonts.export(lambda: fonts.text(LOADING[k], True))
    for t in TEXTS[k] + [w[k] for w in WORDS]:
        texts.export(lambda: texts.text(t, True))
    return bundle(fonts), bundle(texts)


def options(p, n, rgb, x, y, selected=0):
    """A list of n swatch items (type 193), the choices of a row: each of kind 1, its child 0 (a group whose first
    child is the colour, ColoredLine.applyColors) shown while it is the chosen one, over a dimmed swatch."""
    items = []
    def swatch(k):
        c = rgb(k)
        def chosen():
            p.new(4)
            p.common(0, 0, 18, 14, 0)
            p.b += b'\0' + cs(1)
            p.new(5)
            p.common(0, 0, 18, 14)
            p.b.extend(bytes(c))
        i = p.base_(20, 20 * k, 0, 18, 14, 1, [chosen, lambda: (p.new(5), p.common(4, 3, 10, 8), p.b.extend(bytes(v // 2 for v in c)))])
        p.null()
        p.b += b'\1\0\0\0\0'
        items.append(i)
    return p.list_((20 * n, 14), [lambda k=k: swatch(k) for k in range(n)], items, x, y, 20 * n, 14, 0, (), selected)


def profile_pack(bundles):
    """Slot 45, the profile screen (type 122, ColoredLine.enter 122): 0 view, 1 right and 2 left soft key, 3 list of
    8 rows of kind 1 (0 name: the type-47 field is the 4th child of the row's 2nd child; 1 team, 2-3 colours, 4 colour,
    5 item, 6 style, 7 second style: each a list of swatch items, the row's 2nd child), 4 title label, 5-8 title/key texts
    (new, edit), 10/12 left key texts, 11 the preview refreshed by the style rows (slots[28]), 21/24 the style
    previews (type 186, recoloured by the rows' palettes). The rows' tables (ColoredLine.enter 122): 25-32 the colours'
    swatch colours and 33-40 their palettes, 41-46 and 47-52 the items', 53-55 and 56-58 the styles', 59-60 the second
    styles' palettes. Dependencies 63L, 64L, 5, 65L, 4, 3, 20..34 export the font and texts first."""
    p = Pack(sum(exports(bundles[d]) for d in [68 + 1, 73 + 1, 5, 78 + 1, 4, 3] + list(range(20, 35)) if d in bundles))
    font = 0
    rows, refs = [], {}
    counts = [0, 6, 5, 5, 8, 6, 3, 2]
    def choices(r):
        return options(p, counts[r], lambda k: CLOTH[k] if r == 4 else WOOD[k] if r == 5 else STYLES[k][1] if r == 6
                       else STYLES2[k][1] if r == 7 else TEAMS[k][1] if r == 1 else (30 * r, 200 - 25 * k, 120), 76, 3)
    def field():
        i = p.base_(23, 0, 0, 80, 12, 0, [])
        p.null()
        p.label(0, 0, 80, 10, '', font, 0)
        p.b += cs(6) + b'\0\0\0'
        return i
    def name_box():
        return p.group(80, 2, 150, 16, [lambda: p.group(0, 0, 0, 0, []), lambda: p.group(0, 0, 0, 0, []),
                                        lambda: p.group(0, 0, 0, 0, []), lambda: refs.setdefault('field', field())])
    def row(r):  # kind 1: child 0 the focus bar, 1 the name box or the choices, 2 the caption
        i = p.base_(20, 0, 22 * r, 240, 20, 1, [lambda: p.picture(0, 0, 240, 20, (0, 90, 120, 255), 0),
                                                lambda: name_box() if r == 0 else choices(r),
                                                lambda: p.label(4, 5, 70, 10, tr(['Name', 'Team', 'Colour 1', 'Colour 2', 'Colour',
                                                                                  'Item', 'Style', 'Style 2'][r]), font, 0)])
        p.ref(refs['field']) if r == 0 else p.null()  # the name row's text field (Game.handleMessage)
        # fire on a row (the right soft key too) is the row's: the confirm of its mode (ColoredLine.enter 122)
        p.b += b'\1\0\0\0' + bytes([(-43 if r < 4 else -36) & 0xff])
        rows.append(i)
    def preview(name, x, colours):  # a picture of a type-186 image: a ring in the style's colour
        p.new(1)
        p.common(x, 0, 40, 40)
        refs[name] = recoloured(p, 40, 40, colours, lambda px, py: 1 if 144 < (px - 19.5) ** 2 + (py - 19.5) ** 2 < 361 else 0)
        p.b.append(0)
    def rows_list():  # skips the rows the mode hides (EntityBehavior.attachAt)
        return p.list_((240, 22 * 8), [lambda r=r: row(r) for r in range(8)], rows, 0, 60, 240, 22 * 8, 1)
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (0, 40, 60, 255)),
                                               lambda: refs.setdefault('title', p.label(0, 30, 240, 10, '', font)),
                                               lambda: refs.setdefault('list', rows_list()),
                                               lambda: refs.setdefault('preview', p.group(0, 240, 240, 50, [
                                                   lambda: preview('style', 60, STYLES[0]),
                                                   lambda: preview('style2', 140, STYLES2[0])]))]))
    p.export(lambda: p.button(160, 300, 80, tr('OK'), font, 0))
    p.export(lambda: p.button(0, 300, 80, tr('Back'), font, 0))
    p.export(lambda: p.ref(refs['list']))
    p.export(lambda: p.ref(refs['title']))
    texts = {5: 'New profile', 6: 'Edit profile', 7: 'OK', 8: 'OK', 10: 'Back', 12: 'Back'}
    parts = {11: 'preview', 21: 'style', 24: 'style2'}
    for n in range(5, 25):
        p.export(lambda: p.ref(tr(texts[n])) if n in texts else p.ref(refs[parts[n]]) if n in parts else p.null())
    for swatches, palettes in ((CLOTH, None), (WOOD, None), ([c[1] for c in STYLES], STYLES), (None, STYLES2)):
        for c in swatches or []:
            p.export(lambda: rgb(p, c))
        for c in palettes or [[(0, 40, 60), c] for c in swatches]:
            p.export(lambda: palette(p, c))
    return bundle(p)


def records_pack():
    """Records screen 59 (bundle 42): 0 view, 1 right key (Back, -13), 2 left key (the statistics, -12), 3 the list:
    14 row labels whose texts Game.updateList sets. Medal row i (0 wins against the computer, 1 challenges done):
    7 + 8i + 1 the next goal's template, + 2 the last one's, holding 999, + 3 its mark (the image target).
    Tournament t: 31 + 8t + 1 caption, + 2/5 its mark. Recolour tables (byte[]) none. 119: the prefix of a row not
    won yet."""
    p = Pack(SCREEN_BASE)
    items, marks, lst = [], [], []
    rows = [lambda k=k: items.append(p.label(16, 14 * k, 204, 10, '', 0, 0)) for k in range(14)]
    rows += [lambda k=k: marks.append(p.picture(0, 14 * k, 10, 10, (200, 170, 40, 255))) for k in range(14)]
    def rows_list():
        return p.list_((220, 196), rows, items, 10, 60, 220, 196)
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (0, 40, 60, 255)),
                                               lambda: p.label(0, 40, 240, 10, tr('Records'), 0),
                                               lambda: lst.append(rows_list())]))
    p.export(lambda: p.button(160, 300, 80, 9, 0, -13))
    p.export(lambda: p.button(0, 300, 80, tr('Stats'), 0, -12))
    p.export(lambda: p.ref(lst[0]))
    templates = [('Win 999 matches', 'Won 999 matches'), ('Beat 999 challenges', 'Beat all 999 challenges')]
    for n in range(4, 120):
        row, o = (n - 7) // 8, (n - 7) % 8
        if n < 7 or n == 119:
            p.export(lambda: p.ref(tr('Not won: ')) if n == 119 else p.null())
        elif n < 31 and row < 2 and o in (1, 2):
            p.export(lambda: p.ref(tr(templates[row][o - 1])))
        elif n < 31 and o == 3 or n >= 31 and o in (2, 5):
            p.export(lambda: p.ref(marks[row]))
        elif n >= 31 and o == 1:
            p.export(lambda: p.ref(tr('Cup %d' % (row - 2))))
        else:
            p.export(p.null)
    return bundle(p)


def rank_pack():
    """Rank screen 18 (bundle 40): 0 view, 1/2 soft keys (ColoredLine.updateSoftKeys sets their texts 10-13 and
    actions), 3 none, 4 title, 5 the bar's cover over the full bar (a view: enter 18 animates its rectangle on property
    13, which clips its 39 x 96 picture to the points still to go to the top rank), 6 the ticker's box (child 0 its
    label), 7 the panel group, 8 the overlay; 15/16 coach lines, 17-22 by rank, 23-26 the notice of an unlock group (styles, colours,
    items, challenges), 27/28 titles, 29 after the name at the top rank."""
    p = Pack(SCREEN_BASE)
    refs = {}
    def keep(name, make):
        return lambda: refs.__setitem__(name, make())
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (30, 20, 60, 255)),
                                               keep('title', lambda: p.label(0, 40, 240, 10, '', 0)),
                                               lambda: p.picture(99, 99, 41, 98, (90, 90, 90, 255)),
                                               lambda: p.picture(100, 100, 39, 96, (40, 200, 60, 255)),
                                               keep('bar', lambda: p.group(100, 100, 0, 0, [lambda: p.picture(0, 0, 39, 96, (90, 90, 90, 255))])),
                                               keep('box', lambda: p.group(10, 240, 220, 12, [lambda: p.label(0, 0, 220, 10, '', 0, 0)])),
                                               keep('panel', lambda: p.group(0, 0, 240, 20, [])),
                                               keep('overlay', lambda: p.picture(0, 0, 1, 1, (0, 0, 0, 0)))]))
    p.export(lambda: p.button(160, 300, 80, 9, 0, 0))
    p.export(lambda: p.button(0, 300, 80, 9, 0, 0))
    texts = {10: 'Next', 11: 'Menu', 12: 'Back', 13: 'Menu', 15: 'Keep potting!', 16: 'Nice game.',
             17: 'Rookie', 18: 'Amateur', 19: 'Club player', 20: 'Semi pro', 21: 'Pro', 22: 'Champion',
             23: 'New style!', 24: 'New colour!', 25: 'New item!', 26: 'New challenge!', 27: 'Progress', 28: 'Top rank',
             29: ' is a legend'}
    parts = {4: 'title', 5: 'bar', 6: 'box', 7: 'panel', 8: 'overlay'}
    for n in range(3, 30):
        p.export(lambda: p.ref(tr(texts[n])) if n in texts else p.ref(refs[parts[n]]) if n in parts else p.null())
    return bundle(p)


def award_pack():
    """Award screen 20 (bundle 41): 0 view, 1 right key (Next, -47), 2 none, 3 none, 4 the medal (an EntityBehavior,
    hidden), 5 the text label, 7-17 the tournament trophies (hidden), 18-28 their texts, 29-37 the medal strips
    (medal row * 3 + grade), 38-40 the medal rows' texts, 87 the medal's sound, 103-113 the tournaments'."""
    p = Pack(SCREEN_BASE)
    refs = {}
    def keep(name, make):
        return lambda: refs.__setitem__(name, make())
    def strip(rgba):
        i = p.new(7)
        p.shorts8([0, 0, 60, 60, 0, 0, 60, 0])
        p.image(png(60, 60, lambda x, y: rgba))
        return i
    def medal():
        i = p.new(6)
        p.common(90, 120, 60, 60, 0)
        p.null()
        p.b.append(0)
        strip((128, 128, 128, 255))
        p.b += struct.pack('>i', 0)
        return i
    def trophy(t):
        i = p.new(1)
        p.common(90, 120, 60, 60, 0)
        p.image(png(60, 60, lambda x, y: (220, 180, 20 * t, 255)))
        p.b.append(0)
        return i
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (50, 30, 10, 255)),
                                               lambda: p.label(0, 40, 240, 10, tr('Award'), 0),
                                               keep('medal', medal),
                                               keep('text', lambda: p.label(0, 220, 240, 10, '', 0))]
                             + [keep(t, lambda t=t: trophy(t)) for t in range(11)]))
    p.export(lambda: p.button(160, 300, 80, tr('Next'), 0, -47))
    p.export(p.null)
    colours = [(205, 127, 50, 255), (192, 192, 192, 255), (255, 215, 0, 255)]
    for n in range(3, 114):
        if n == 87 or n >= 103:
            p.export(lambda: sound(p))
        elif n == 4 or n == 5:
            p.export(lambda: p.ref(refs['medal' if n == 4 else 'text']))
        elif 7 <= n <= 17:
            p.export(lambda: p.ref(refs[n - 7]))
        elif 18 <= n <= 28:
            p.export(lambda: p.ref(tr('You won cup %d!' % (n - 17))))
        elif 29 <= n <= 37:
            p.export(lambda: strip(colours[(n - 29) % 3]))
        elif 38 <= n <= 40:
            p.export(lambda: p.ref(tr(['Wins against the computer', 'Challenges beaten', 'Points'][n - 38])))
        else:
            p.export(p.null)
    return bundle(p)


def cup_pack(bundles):
    """Slot 55, the cup's screen (type 132, ColoredLine.enter 132, EntityBehavior.layoutTeams): 0 view, 1 right key
    (Play, -11), 2 left key (its text and action from the screen: back, text 20), 3 the list: a row per round (kind 1:
    child 0 its focus bar, 1 the six teams, the opponent's chosen, 2 the round's name, 3 the mark of a round won), 4 the
    title, 5-15 the cups' names, 20 Back, 125 the screen's sound. Dependencies 63L, 64L, 5, 65L, 4, 3 and 10."""
    p = Pack(sum(exports(bundles[d]) for d in [69, 74, 5, 79, 4, 3, 10] if d in bundles))
    refs, rows = {}, []
    def row(k):
        i = p.base_(20, 0, 24 * k, 230, 22, 1, [lambda: p.picture(0, 0, 230, 22, (0, 120, 60, 255), 0),
                                                lambda: options(p, 6, lambda t: (30, 200 - 25 * t, 120), 106, 4, -1),
                                                lambda: p.label(16, 6, 88, 10, tr(['First round', 'Quarters', 'Semis',
                                                                                   'Final'][k]), 0, 0),
                                                lambda: p.picture(3, 6, 10, 10, (255, 215, 0, 255), 0)])
        p.null()
        p.b += b'\1\0\0\0' + bytes([-11 & 0xff])  # fire on a row plays the round: runAction -11
        rows.append(i)
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (40, 30, 70, 255)),
                                               lambda: refs.setdefault('title', p.label(0, 40, 240, 10, '', 0)),
                                               lambda: refs.setdefault('list', p.list_((230, 96), [lambda k=k: row(k) for k in range(4)],
                                                                                      rows, 5, 90, 230, 96))]))
    p.export(lambda: p.button(160, 300, 80, tr('Play'), 0, -11))
    p.export(lambda: p.button(0, 300, 80, '', 0, 0))
    p.export(lambda: p.ref(refs['list']))
    p.export(lambda: p.ref(refs['title']))
    for n in range(5, 126):
        p.export(lambda: p.ref(tr('Cup %d' % (n - 4))) if n < 16 else p.ref(tr('Back')) if n == 20
                 else sound(p) if n == 125 else p.null())
    return bundle(p)


def challenge_texts(k):
    """66L (bundles 83..87), the records screen's slots[12]: 93 a medal row not reached, 94 reached, 99 + grade + 1
    the next goal of medal row 2 (the points, EntityBehavior.pickThreshold: a third of the top rank's); k the
    language."""
    p = Pack(10)
    texts = {93: [''] * 5, 94: ['Ziel: ', 'Next: ', 'Meta: ', 'But: ', 'Meta: '],
             99: ['Erreiche Rang 4', 'Reach rank 4', 'Llega al nivel 4', 'Atteins le rang 4', 'Raggiungi rango 4'],
             100: ['Erreiche Rang 8', 'Reach rank 8', 'Llega al nivel 8', 'Atteins le rang 8', 'Raggiungi rango 8'],
             101: ['Erreiche Rang 12', 'Reach rank 12', 'Llega al nivel 12', 'Atteins le rang 12', 'Raggiungi rango 12'],
             102: ['Top-Rang erreicht', 'Top rank reached', 'Nivel maximo logrado', 'Rang maximal atteint',
                   'Rango massimo raggiunto']}
    for n in range(103):
        p.export(lambda: p.text(texts[n][k], True) if n in texts else p.null())
    return bundle(p)


def stats_pack():
    """Statistics screen 143 (bundle 59, ColoredLine.enter 143, EntityBehavior.handleSpecial): 0 view, 1 none (fire
    is the rows'), 2 left key (Back, -13), 3 the list: a row per mode 0..2 (kind 3: the row taking the focus has
    its mode's numbers written to its labels), its caption, then (child 1) its lines, two numbers a line, laid out by
    EntityBehavior.arrange (child 0 the arrows, child 1 the lines); 4 + 6 * mode + k the number labels: played, won,
    won %, balls potted, won at own shot, best run."""
    p = Pack(SCREEN_BASE)
    modes = [tr(t) for t in ('Against the computer', 'Two players', 'Practice')]
    lines = [tr(t) for t in ('Played', 'Won', 'Win rate', 'Potted', 'Won on 8', 'Best run')]
    rows, values, lst = [], {}, []
    def line(m, k):  # two numbers a line
        return p.group(0, 12 * k, 200, 12, sum(([lambda c=c: p.label(104 * c, 0, 72, 10, lines[2 * k + c], 0, 0),
                                                  lambda c=c: values.__setitem__(6 * m + 2 * k + c, p.label(104 * c + 72, 0, 30, 10, '', 0, 0))]
                                                 for c in range(2)), []))
    def numbers(m):
        items = []
        arrows = [lambda: p.group(0, 0, 200, 8, [lambda: p.picture(96, 0, 8, 4, (0, 0, 0, 0)),
                                                 lambda: p.picture(96, 4, 8, 4, (0, 0, 0, 0))])]
        return p.list_((200, 36), [lambda k=k: items.append(line(m, k)) for k in range(3)], items, 0, 14, 200, 52, 0, arrows)
    def row(m):
        i = p.base_(20, 0, 72 * m, 200, 72, 3, [lambda: p.label(0, 0, 200, 10, modes[m], 0), lambda: numbers(m)])
        p.null()
        p.b += b'\1\0\0\0\0'
        rows.append(i)
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (0, 40, 60, 255)),
                                               lambda: p.label(0, 40, 240, 10, tr('Statistics'), 0),
                                               lambda: lst.append(p.list_((200, 216), [lambda m=m: row(m) for m in range(3)],
                                                                          rows, 20, 70, 200, 216))]))
    p.export(p.null)
    p.export(lambda: p.button(0, 300, 80, 9, 0, -13))
    p.export(lambda: p.ref(lst[0]))
    for n in range(18):
        p.export(lambda: p.ref(values[n]))
    return bundle(p)


def flat(p, w, h, rgba):  # a type-163 image value of one colour
    return p.image(png(w, h, lambda x, y: rgba))


def strip(p, cells, w, h, rgba):  # type 154: cells (src x, src y, w, h, dx, dy) over one image
    i = p.new(7)
    p.shorts8(sum(([x, y, cw, ch, dx, dy, cw, 0] for x, y, cw, ch, dx, dy in cells), []))
    p.image(png(w, h, rgba))
    return i


def ints(p, a):  # type 153: slots[0] int[]
    i = p.new(14)
    p.b += struct.pack('>i', len(a)) + b''.join(struct.pack('>i', v) for v in a)
    return i


def exports(b):  # export count of a written bundle
    pos = 1
    for _ in range(2):
        v = b[pos] >> 1
        if b[pos] & 1:
            v |= (b[pos + 1] >> 1) << 7
            pos += 1
            if b[pos] & 1:
                v |= (b[pos + 1] >> 1) << 14
                pos += 1
        pos += 1
    return v


BALL_RGB = [(250, 250, 250), (230, 200, 0), (0, 60, 200), (200, 0, 0), (100, 0, 140), (240, 110, 0), (0, 130, 50),
            (120, 20, 20), (20, 20, 20)]


CLOTH = [(0, 110, 40), (0, 70, 140), (150, 20, 30), (90, 30, 120), (20, 110, 110), (140, 90, 20), (60, 60, 60), (10, 40, 20)]
WOOD = [(90, 50, 20), (60, 30, 10), (140, 90, 40), (30, 30, 30), (120, 40, 30), (170, 140, 90)]
# the palettes (background, ring) of the profile's style previews: three styles, two second styles
STYLES = [[(0, 40, 60), c] for c in [(200, 170, 40), (170, 170, 190), (200, 90, 40)]]
STYLES2 = [[(0, 40, 60), c] for c in [(230, 230, 230), (40, 160, 220)]]


def colour_pack(k):
    """Slots 21..28, the profile's colour (ColoredLine.enter 122 row 4, EntityBehavior.modeFromState): the felt
    quarter of the table (table pack element 0)."""
    p = Pack()
    p.export(lambda: strip(p, [(0, 0, 120, 213, 0, 0)], 120, 213, lambda x, y: CLOTH[k] + (255,)))
    return bundle(p)


def item_pack(k):
    """Slots 29..34, the profile's item (row 5, thesimspool.secondaryCode): the rail of the table (element 10)."""
    p = Pack()
    p.export(lambda: strip(p, [(0, 0, 120, 27, 0, 0)], 120, 27, lambda x, y: WOOD[k] + (255,) if y < 19 else (0, 80, 30, 255)))
    return bundle(p)


TEAMS = [('Reds', (200, 40, 40)), ('Greens', (40, 160, 60)), ('Blues', (40, 70, 200)), ('Golds', (220, 170, 20)),
         ('Purples', (130, 50, 160)), ('Teals', (20, 150, 160))]


def team_pack(k):
    """Slots 14..19, team k's pack (thesimspool.rebuild, ObjectUtil.assignTo): 0..9 the kit colours (short[3]),
    five for the profile's Colour 1 row (shades of the team's colour), five for Colour 2 (towards white), 10..12
    the team's three pictures (nested squares), 13 the team's name (the computer's name, thesimspool.getPlayerName)."""
    p = Pack()
    name, c = TEAMS[k]
    for g in range(2):
        for i in range(5):
            p.export(lambda g=g, i=i: rgb(p, tuple(v * (6 - i) // 6 if g == 0 else v + (255 - v) * (i + 1) // 6 for v in c)))
    def picture(x, size, colour):
        p.new(6)
        p.common(x, x, size, size)
        p.null()
        p.b.append(0)
        strip(p, [(0, 0, size, size, 0, 0)], size, size, lambda px, py: colour + (255,))
        p.b += struct.pack('>i', 0)
    for n, (x, size) in enumerate([(0, 80), (20, 40), (30, 20)]):
        p.export(lambda n=n, x=x, size=size: picture(x, size, c if n == 0 else (250, 250, 250) if n == 1 else c))
    p.export(lambda: p.text(name, True))
    return bundle(p)


def table_pack():
    """Slot 20, the table art (ColoredLine.bindResources 78): 0 felt quarter (strip, mirrored into 240x426), 4 ball
    sheet (Game.drawAt: frame = ball kind 0..8, 12x12 at the ball's top left), 5 centre art and 6 its 4-frame
    indicator, 7 corner pocket (27x27), 10 top/bottom rail (120x27), 13 spot, 14 head string, 15 side cushion,
    16 end cushion, 17 end spot, 18/19 the aim path colours (short[3]), 20 ball shadow."""
    p = Pack(2)  # dependencies: the profile's colour (21..28, the felt) and item (29..34, the rail)
    art = {0: lambda: p.ref(0),
           4: lambda: strip(p, [(12 * k, 0, 12, 12, 0, 0) for k in range(9)], 108, 12,
                            lambda x, y: BALL_RGB[x // 12] + (255 if (x % 12 - 5.5) ** 2 + (y - 5.5) ** 2 < 36 else 0,)),
           5: lambda: flat(p, 2, 2, (0, 90, 30, 255)),
           6: lambda: strip(p, [(0, 0, 2, 2, 0, 0)] * 4, 2, 2, lambda x, y: (0, 90, 30, 255)),
           7: lambda: strip(p, [(0, 0, 27, 27, 0, 0)], 27, 27, lambda x, y: (10, 10, 10, 255) if x + y > 20 else (90, 50, 20, 255)),
           10: lambda: p.ref(1),
           13: lambda: flat(p, 4, 4, (230, 230, 230, 255)),
           14: lambda: flat(p, 186, 1, (200, 230, 200, 255)),
           15: lambda: flat(p, 19, 204, (90, 50, 20, 255)),
           16: lambda: flat(p, 101, 19, (90, 50, 20, 255)),
           17: lambda: flat(p, 4, 4, (230, 230, 230, 255)),
           18: lambda: (p.new(11), p.b.extend(cs(3) + struct.pack('>hhh', 255, 255, 255))),
           19: lambda: (p.new(11), p.b.extend(cs(3) + struct.pack('>hhh', 255, 80, 80))),
           20: lambda: flat(p, 12, 12, (0, 0, 0, 90))}
    for n in range(21):
        p.export(art[n] if n in art else p.null)
    return bundle(p)


# the match screen's texts (its slots[15], update 24 builds the messages from them with the players' names)
MESSAGES = [{5: 'Shot', 6: 'missed', 7: 'made', 8: 'Foul', 9: 'Break!', 10: 'the cue ball is down', 11: 'The 8 ball is down',
             13: 'the 8 ball too early', 14: 'the 8 ball with a foul', 15: 'the cue ball is down', 16: 'no ball hit',
             17: 'wrong ball hit', 21: 'wins the frame!', 22: ': ', 23: ': ', 24: 'Table cleared!', 26: 'Time is up',
             27: 'Out of shots', 32: 'Challenge won!', 33: 'Challenge lost'}.get(n) for n in range(49)]


def keys(p, frames, inline=False):
    """A key frame array (the short[] of a type-129 track, EntityBehavior.createBuffer): frames (time, values...),
    two-byte cells, linear, not looping. Inline it is the track's own value (read without a marker)."""
    n, c = len(frames), len(frames[0]) - 1
    i = p.new(None if inline else 11)
    a = [n, c, 2, 0, 1, 0, -1] + [f[0] for f in frames] + sum((list(f[1:]) for f in frames), [])
    p.b += cs(len(a)) + b''.join(struct.pack('>h', v) for v in a)
    return i


def track(p, target, prop, frames):  # type 129: a property (1 position) of target (a reference) over the key frames
    p.new(10)
    p.ref(target)
    p.b.append(prop)
    return keys(p, frames, True)


def timeline(p, children):  # type 111: stopped at 0, normal speed, its tracks
    i = p.new(9)
    p.b += struct.pack('>i', 0) + b'\1' + struct.pack('>ii', 65536, len(children))
    for child in children:
        child()
    return i


def rect(p, x, y, w, h, rgb, shown=1):  # type 92 (ColoredLine): a filled rectangle
    i = p.new(5)
    p.common(x, y, w, h, shown)
    p.b += bytes(rgb)
    return i


def match_pack(bundles):
    """Slot 50, the match screen (type 24, ObjectUtil.bindDefault; its type-78 table view, ColoredLine.bindResources
    78 and ObjectUtil.bindDefault): 0 the screen's view, 1 right soft key (no command: it is fire), 2 left soft key
    (the in-game menu, -31), 3 the message ticker's box (a label in it), 4/5 the power and spin panels, 6 the power
    marker (x 15..179 in its panel), 7 the spin dot (27 +- 11 in its panel), 11/12 the bottom panel (25 px from y
    286, the players' names in 11), 13 its timeline, 14-17 the group icons (type 146, bound with the same pack),
    18-66 the 49 message texts, 67-70 the panels' tracks (slots 9-12: spin and power panel on timeline 21, spin dot
    and power marker on timeline 22) and 71-78 their key frames (slots 27-34: hidden and shown of each), 79 the
    called ball's marker, 80-83 selection arrows, 84 ghost ball, 85 marker sheet (frame = the aid option), 86 spare, 87
    the 58 cue segments (x1, z1, x2, z2 in 16.16, about the cue ball, behind it: the cue's forward is -z), 88 their
    100 colours, 89 the label font (63L), 90-98 aim rings per ball kind, 99-103 aim markers, 104-111 the players'
    intro cards (type 91), four each: the name in the bottom panel, the banner's slide and show timelines, the
    banner."""
    deps = [68 + 1, 73 + 1, 5, 83 + 1, 9, 3, 11, 12, 13, 35, 20]
    p = Pack(sum(exports(bundles[d]) for d in deps if d in bundles))
    ring = lambda rgb: lambda x, y: rgb + (255 if 36 <= (x - 6.5) ** 2 + (y - 6.5) ** 2 < 56 else 0,)
    font = 0
    refs = {}
    def keep(name, make):
        return lambda: refs.__setitem__(name, make())
    cue = []
    for k in range(58):
        off = (k % 3 - 1) * 300
        cue += [off, 4000 + 2000 * (k // 3), off, 6000 + 2000 * (k // 3)]
    def icons(k):  # 14/15 the players' groups by the names (frames 2/3 solids, 4/5 stripes; 0 none), 16/17 the marks
        def rgba(x, y):  # of the player on turn (odd frames lit)
            cell = x // 10
            if k < 2:
                rgb = None if cell < 2 else [(230, 200, 0), (0, 60, 200)][cell // 2 - 1]
            else:
                rgb = (255, 255, 255)
            on = rgb and (x % 10 - 4.5) ** 2 + (y - 4.5) ** 2 < 20
            return tuple(v // (1 if cell % 2 else 3) for v in rgb) + (255,) if on else (0, 0, 0, 0)
        i = p.new(6)
        p.common([108, 126, 2, 230][k], 2, 10, 10, 1 if k < 2 else 0)
        p.null()
        p.b.append(0)
        strip(p, [(10 * n, 0, 10, 10, 0, 0) for n in range(6)], 60, 10, rgba)
        p.b += struct.pack('>i', 0)
        return i
    def name(k):  # card k's name in the bottom panel (the card's slots[0])
        return p.group([14, 138][k], 2, 90, 10, [lambda: p.label(0, 0, 90, 10, '', font, 0)])
    def banner(k):  # card k's banner (slots[6]), hidden right of the screen
        return p.base_(4, 240, 120, 200, 24, 0, [lambda: rect(p, 0, 0, 200, 24, [(0, 60, 120), (120, 30, 30)][k]),
                                                  lambda: p.label(0, 7, 200, 10, '', font)])
    # the bottom panel: the name row (11) and below it the soft keys' row
    view = [lambda: rect(p, 0, 286, 240, 34, (20, 20, 20)),
            keep('box', lambda: p.group(0, 4, 240, 12, [lambda: p.label(0, 0, 240, 10, '', font)])),
            keep('power', lambda: p.group(240, 256, 200, 24, [lambda: rect(p, 0, 0, 200, 24, (20, 20, 20)),
                                                               lambda: rect(p, 15, 10, 168, 4, (200, 160, 40)),
                                                               keep('marker', lambda: rect(p, 15, 3, 4, 18, (255, 255, 255)))])),
            keep('spin', lambda: p.group(-60, 196, 58, 58, [lambda: (p.new(1), p.common(0, 0, 58, 58), p.image(png(58, 58, lambda x, y: (240, 240, 240, 255) if (x - 28.5) ** 2 + (y - 28.5) ** 2 < 169 else (0, 0, 0, 0))), p.b.append(0)),
                                                            keep('dot', lambda: rect(p, 27, 27, 4, 4, (220, 0, 0)))])),
            keep('panel', lambda: p.group(0, 286, 240, 14, [lambda: rect(p, 0, 0, 240, 14, (20, 20, 20)),
                                                            keep('name0', lambda: name(0)), keep('name1', lambda: name(1))]
                                          + [keep('icon%d' % k, lambda k=k: icons(k)) for k in range(4)])),
            keep('banner0', lambda: banner(0)), keep('banner1', lambda: banner(1))]
    # the panels slide in from the sides in 600 ms (shown) and back (hidden); the dot and the marker start centred
    # and at the left end
    slides = {67: ('spin', [(0, -60, 196), (600, -60, 196)], [(0, -60, 196), (600, 6, 196)]),
              68: ('power', [(0, 240, 256), (600, 240, 256)], [(0, 240, 256), (600, 20, 256)]),
              69: ('dot', [(0, 27, 27)], None), 70: ('marker', [(0, 15, 3)], None)}
    el = {0: lambda: p.group(0, 0, 240, 320, view),
          1: lambda: p.button(160, 300, 80, 8, 0, 0),
          2: lambda: p.button(0, 300, 80, 10, 0, -31),
          3: lambda: p.ref(refs['box']), 4: lambda: p.ref(refs['power']), 5: lambda: p.ref(refs['spin']),
          6: lambda: p.ref(refs['marker']), 7: lambda: p.ref(refs['dot']),
          11: lambda: p.ref(refs['panel']),
          12: lambda: p.group(0, 0, 240, 25, [lambda: p.picture(0, 0, 240, 2, (30, 20, 10, 255))]),  # the raised panel's edge
          13: lambda: timeline(p, [lambda: track(p, refs['panel'], 1, [(0, 0, 286), (400, 0, 261)])]),
          84: lambda: p.image(png(12, 12, lambda x, y: (255, 255, 255, 255) if 20 <= (x - 5.5) ** 2 + (y - 5.5) ** 2 < 36 else (0, 0, 0, 0))),
          85: lambda: strip(p, [(0, 0, 14, 14, 0, 0)] * 3, 14, 14, ring((255, 255, 0))),
          86: lambda: flat(p, 2, 2, (255, 255, 255, 255)),
          87: lambda: ints(p, cue),
          88: lambda: ints(p, [200, 160, 90] * 100),
          89: lambda: p.ref(0)}
    for n in range(14, 18):
        el[n] = lambda n=n: p.ref(refs['icon%d' % (n - 14)])
    for n, t in enumerate(MESSAGES):
        el[18 + n] = lambda t=t: p.ref(tr(t)) if t else p.null()
    for n, (part, hidden, shown) in slides.items():
        el[n] = lambda n=n, part=part, hidden=hidden: refs.__setitem__(n, track(p, refs[part], 1, hidden))
        el[2 * n - 63] = lambda n=n: p.ref(refs[n])
        el[2 * n - 62] = (lambda shown=shown: keys(p, shown)) if shown else (lambda n=n: p.ref(refs[n]))
    for n in range(80, 84):
        el[n] = lambda: p.picture(0, 0, 20, 20, (255, 255, 0, 255))
    # the called ball's marker (slots[66]): a ring about the ball, placed 10 px up and left of it (drawSelectedItem)
    el[79] = lambda: (p.new(1), p.common(0, 0, 32, 32), p.image(png(32, 32, lambda x, y: (255, 255, 0, 255) if 144 <= (x - 15.5) ** 2
                                                                  + (y - 15.5) ** 2 < 225 else (0, 0, 0, 0))), p.b.append(0))
    for n in range(90, 99):
        el[n] = lambda n=n: p.image(png(14, 14, ring(BALL_RGB[n - 90])))
    for n in range(99, 104):
        el[n] = lambda: p.image(png(14, 14, ring((255, 255, 255))))
    for k in range(2):
        el[104 + 4 * k] = lambda k=k: p.ref(refs['name%d' % k])
        el[105 + 4 * k] = lambda k=k: timeline(p, [lambda: track(p, refs['banner%d' % k], 1, [(0, 240, 120), (750, 20, 120)])])
        el[106 + 4 * k] = lambda: timeline(p, [])
        el[107 + 4 * k] = lambda k=k: p.ref(refs['banner%d' % k])
    for n in range(112):
        p.export(el[n] if n in el else p.null)
    return bundle(p)


def channels():  # slot 9, the match's sound channels 0..2 (thesimspool.isReady 24, ColoredLine.loadEntries):
    p = Pack()  # each a silent timeline, then its start position (an Integer, 0: its beginning)
    for n in range(3):
        p.export(lambda: timeline(p, []))
        p.export(lambda: (p.new(18), p.b.extend(struct.pack('>i', 0))))
    return bundle(p)


HELP = ['Pot your group of balls, then the 8 ball, to win the frame.',
        'Aim with the arrow keys or 2, 4, 6, 8 and shoot with fire or 5.',
        'In the menus up and down choose, fire selects and the left soft key goes back.',
        'Win challenges and tournaments to earn points and unlock new styles.']


def wrapped(p, x, y, w, h, text, font):  # type 149 label whose text is broken into lines (wrap -> visible)
    i = p.new(13)
    p.common(x, y, w, h)
    p.text(text) if isinstance(text, str) else p.ref(text)
    p.ref(font)
    p.b += b'\1' + cs(0) + b'\1'
    return i


def info_pack(bundles, title, items, arrows):
    """Help (slot 46, type 164) and About (slot 44, type 160): 0 view, 1 no right key, 2 left key Back (-13), drawn
    in the view, 3 the list (slots[19]) of wrapped labels. With arrows (About, EntityBehavior.arrange) the list's
    children are a group of two scroll arrows and the group the items go in; 5 and 6 the texts About writes before
    and after the version. Dependencies 63L, 64L, 5, 65L, 4, 3 export the font and the 64L texts first."""
    p = Pack(sum(exports(bundles[d]) for d in [69, 74, 5, 79, 4, 3] if d in bundles))
    font, n = 0, len(items)
    refs, labels = {}, []
    rows = [lambda k=k: labels.append(wrapped(p, 0, 52 * k, 200, 48, items[k], font)) for k in range(n)]
    def info_list():
        arrow = [lambda: p.group(0, 0, 200, 8, [lambda: p.picture(96, 0, 8, 4, (255, 255, 255, 255)),
                                                lambda: p.picture(96, 4, 8, 4, (255, 255, 255, 255))])]
        return p.list_((200, 52 * n), rows, labels, 20, 70, 200, 210, 0, arrow if arrows else ())
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (0, 40, 60, 255)),
                                               lambda: p.label(0, 40, 240, 10, title, font),
                                               lambda: refs.setdefault('list', info_list()),
                                               lambda: refs.setdefault('back', p.button(0, 300, 80, 9, font, -13))]))
    p.export(p.null)
    p.export(lambda: p.ref(refs['back']))
    p.export(lambda: p.ref(refs['list']))
    if arrows:
        p.export(p.null)
        p.export(lambda: p.ref(tr('Pool\nVersion ')))
        p.export(lambda: p.ref(tr('\n\nA game of 8-ball pool.')))
    return bundle(p)


OPTIONS = [('Vibration', -82), ('Sound', -92), ('Call shots', -55), ('Aim lines', -58), ('Shot view', -61)]


def checkboxes():
    """Slot 4: elements 4 and 5 the unchecked box, 6 and 7 the checked one (EntityBehavior.handleSpecial turns the
    box of a kind-5 control to the pair its counters[3] asks for); cells 0 normal, 1 pressed (-125), 2 (-126)."""
    p = Pack()
    def box(checked):
        def rgba(x, y):
            shade = (255, 180, 120)[x // 12]
            on = x % 12 in (0, 11) or y in (0, 11) or checked and 3 <= x % 12 <= 8 and 3 <= y <= 8
            return (shade, shade, shade, 255) if on else (0, 0, 0, 0)
        return strip(p, [(12 * n, 0, 12, 12, 0, 0) for n in range(3)], 36, 12, rgba)
    for n in range(8):
        p.export(lambda: p.null() if n < 4 else box(n >= 6))
    return bundle(p)


def options_pack(bundles):
    """Slot 38, the options screen (type 200, ColoredLine.enter 200): 0 view, 1 right soft key (hidden), 2 left
    (Back), 3 the list: rows of kind 1 (child 0 the focus bar) running -82 -92 -55 -58 -61, each holding its toggle,
    then the language item (-64, removed when the screen is built with flag false); 4..8 the toggles (kind 5: child 0
    the box, counters[3] on; enter gives them the rows' actions)."""
    deps = [69, 74, 5, 79, 4, 3]
    p = Pack(sum(exports(bundles[d]) for d in deps if d in bundles))
    unchecked = sum(exports(bundles[d]) for d in deps[:4] if d in bundles) + 4
    font = 0
    n = len(OPTIONS) + 1
    items, lst = [], []
    def check():
        p.new(6)
        p.common(0, 4, 12, 12)
        p.null()
        p.b.append(0)
        p.ref(unchecked)
        p.b += struct.pack('>i', 0)
    def toggle(k):  # in a kind-1 row (its bar shows the focus) that runs the toggle's action
        def inner():
            toggles.append(p.base_(20, 0, 0, 160, 20, 5, [check, lambda: p.label(16, 5, 144, 10, tr(OPTIONS[k][0]), font, 0)]))
            p.null()
            p.b += b'\1\0\0\0\0'
        i = p.base_(20, 0, 20 * k, 160, 20, 1, [lambda: p.picture(0, 0, 160, 20, (0, 120, 60, 255), 0), inner])
        p.null()
        p.b += b'\1\0\0' + bytes([0, OPTIONS[k][1] & 0xff])
        items.append(i)
    toggles = []
    rows = [lambda k=k: toggle(k) for k in range(n - 1)]
    rows.append(lambda: items.append(p.button(0, 20 * (n - 1), 160, 11, font, -64, True)))
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (30, 30, 80, 255)),
                                               lambda: p.label(0, 40, 240, 10, 3, font),
                                               lambda: lst.append(p.list_((160, 20 * n), rows, items, 40, 90, 160, 20 * n))]))
    p.export(lambda: p.button(160, 300, 80, 8, font, 0))
    p.export(lambda: p.button(0, 300, 80, 9, font, -13))
    p.export(lambda: p.ref(lst[0]))
    for k in range(n - 1):
        p.export(lambda: p.ref(toggles[k]))
    return bundle(p)


# the more-games entries: name (the key of MG_BUYURI_/MG_CATURI_), description, link, icon colour
GAMES = [('GAME1', 'Pot balls on a bigger table.', 'http://localhost/game1', (200, 40, 40, 255)),
         ('GAME2', 'Three darts, one board.', 'http://localhost/game2', (40, 160, 40, 255)),
         ('GAME3', 'Ten pins, ten frames.', 'http://localhost/game3', (40, 60, 200, 255))]


def more_games_pack(bundles):
    """Slot 43, the more-games list (type 139, ColoredLine.enter 139, EntityBehavior.updateButtonStates): 0 view,
    1 right soft key, 2 left (Back, -13), 3 the entries (laid out across by ColoredLine.layoutList: child 0 the header
    with the two arrows as children 1 and 2, child 1 the rows, child 2 the panel 7), a row per entry, its child 0
    taking the icon, 4 the entry's buttons in panel 7, 5 buy (-20) and 6 the other (-21 or -16), 8 and 9 the labels
    the entry's link and description go to, 10 the entry count, 11+i names (the MG_BUYURI_/MG_CATURI_ keys),
    14+i descriptions, 17+i links, 20+i icons (pictures: their images). Dependencies 63L, 64L, 5, 65L, 4, 3."""
    p = Pack(sum(exports(bundles[d]) for d in [69, 74, 5, 79, 4, 3] if d in bundles))
    font, n = 0, len(GAMES)
    refs, rows, keys = {}, [], []
    def keep(name, make):
        return lambda: refs.__setitem__(name, make())
    def row(k):  # kind 8: a selected row sends 0x18 (EntityBehavior.handleSpecial)
        i = p.base_(20, 206 * k, 0, 206, 50, 8, [lambda: p.picture(83, 5, 40, 40, (0, 0, 0, 0))])
        p.null()
        p.b += b'\1\0\0\0\0'
        rows.append(i)
    def panel():
        return p.group(40, 100, 160, 40, [keep('body', lambda: p.list_((160, 40), [
            lambda: keys.append(p.button(0, 0, 160, tr('Buy'), font, 0, True)),
            lambda: keys.append(p.button(0, 20, 160, tr('More'), font, 0, True))], keys, 0, 0, 160, 40))])
    def entries():
        content = []
        i = p.base_(21, 0, 60, 240, 50, 0, [
            lambda: p.group(0, 0, 240, 50, [lambda: p.picture(0, 0, 240, 50, (20, 20, 20, 255)),
                                            lambda: p.picture(0, 15, 17, 20, (255, 255, 255, 255)),
                                            lambda: p.picture(223, 15, 17, 20, (255, 255, 255, 255))]),
            lambda: content.append(p.group(0, 0, 206, 50, [lambda k=k: row(k) for k in range(n)])),
            keep('panel', panel)])
        p.ref(content[0])
        p.b += cs(n)
        for it in rows:
            p.ref(it)
        p.b += struct.pack('>i', 0) + bytes([0, 0])
        return i
    p.export(lambda: p.group(0, 0, 240, 320, [lambda: p.picture(0, 0, 240, 320, (40, 20, 50, 255)),
                                               lambda: p.label(0, 30, 240, 10, 6, font),
                                               keep('list', entries),
                                               keep('link', lambda: p.label(10, 120, 220, 10, '', font)),
                                               keep('about', lambda: wrapped(p, 10, 136, 220, 30, '', font))]))
    p.export(lambda: p.button(160, 300, 80, 8, font, 0))
    p.export(lambda: p.button(0, 300, 80, 9, font, -13))
    parts = {3: 'list', 4: 'body', 7: 'panel', 8: 'link', 9: 'about'}
    for k in range(3, 23):
        if k in parts:
            p.export(lambda: p.ref(refs[parts[k]]))
        elif k in (5, 6):
            p.export(lambda: p.ref(keys[k - 5]))
        elif k == 10:
            p.export(lambda: (p.new(18), p.b.extend(struct.pack('>i', n))))
        elif k >= 11:
            g = GAMES[(k - 11) % 3]
            p.export(lambda: p.text(g[(k - 11) // 3], True) if k < 20 else p.picture(0, 0, 40, 40, g[3]))
        else:
            p.export(p.null)
    return bundle(p)


def memory_pack(bundles):
    """Slot 61, the free-memory readout (type 72, EntityBehavior.update 72): 0 its view, 1 the label the free
    bytes go to. Dependency 63L: the font."""
    p = Pack(exports(bundles[69]))
    label = []
    p.export(lambda: p.group(4, 4, 90, 12, [lambda: p.picture(0, 0, 90, 12, (0, 0, 0, 255)),
                                             lambda: label.append(p.label(2, 1, 86, 10, '', 0, 0))]))
    p.export(lambda: p.ref(label[0]))
    return bundle(p)


def archive():
    bundles = {37: splash('Logo', 0), 51: splash('Title', 2), 35: curtain(), 4: checkboxes(), 6: tracks(),
               36: menu(10, [(2, -1), (12, -2), (13, -3), (14, -4)] + [(2 + n, ACTIONS[n]) for n in range(1, 6)] + [(tr('Profile'), -5), (tr('Records'), -9), (tr('Cup'), -11)]), 39: menu(11, [(t, -96) for t in NAMES], 9, 0)}
    # the team of the computer's profile (12), the start of a match against it (90), the profile's name with its
    # edit (-14) and a new profile (-5), which asks first (126)
    bundles[49] = menu(tr('Opponent'), [team_row], 9, -13, -1, portrait=True)
    bundles[54] = menu(tr('Ready'), [(tr('Start'), -1)], 9, -13)
    bundles[53] = menu(tr('Profile'), [(tr('Edit'), -14), (tr('New profile'), -5)], 9, -13, 0, True)
    bundles[56] = menu(tr('New profile?'), [(tr('Yes'), -5)], 9, -13)
    bundles[60] = menu(14, [challenge_row] * 12, 9, -13)
    bundles[42] = records_pack()
    bundles[40] = rank_pack()
    bundles[41] = award_pack()
    bundles[59] = stats_pack()
    for k in range(5):
        bundles[68 + k], bundles[73 + k] = localized(k)
        bundles[83 + k] = challenge_texts(k)
    for k in range(8):
        bundles[21 + k] = colour_pack(k)
    for k in range(6):
        bundles[29 + k] = item_pack(k)
        bundles[14 + k] = team_pack(k)
    bundles[20] = table_pack()
    bundles[46] = info_pack(bundles, 4, [tr(t) for t in HELP], False)
    bundles[44] = info_pack(bundles, 5, [''], True)
    bundles[45] = profile_pack(bundles)
    bundles[38] = options_pack(bundles)
    bundles[52], bundles[48] = ingame_pack(), box_pack()
    bundles[9] = channels()
    bundles[43] = more_games_pack(bundles)
    bundles[61] = memory_pack(bundles)
    bundles[55] = cup_pack(bundles)
    bundles[50] = match_pack(bundles)  # last: its references start after its dependencies' exports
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
