#!/usr/bin/env python3
# Builds the sample content databases: src/main/assets/DB/garlatra_db_en.zip (bundled) and
# stubs/stubserver/db/garlatra_db_es.zip (served by the stub server). Each zip holds one entry,
# the SQLite file that FileManager.copyZipToDatabase copies to garlatra.db.
# Usage: python3 build/db/make_db.py   (from the project root or anywhere)
import os, sqlite3, tempfile, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))

SCHEMA = """
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
CREATE VIRTUAL TABLE Passages USING fts3 (writerId, chapterId, verseId, content);
CREATE TABLE Writers (writerId INTEGER PRIMARY KEY, writerName TEXT, chapterCount INTEGER);
CREATE TABLE VerseCounts (writerId INTEGER, chapterId INTEGER, verseCount INTEGER, PRIMARY KEY (writerId, chapterId));
CREATE TABLE Categories (_id INTEGER PRIMARY KEY, title TEXT, colourRGB TEXT, backgroundImage TEXT, headerImage TEXT);
CREATE TABLE Topics (_id INTEGER, categoryId INTEGER, title TEXT, shortTitle TEXT);
CREATE TABLE Questions (_id INTEGER PRIMARY KEY, categoryId INTEGER, topicId INTEGER, question TEXT);
CREATE VIRTUAL TABLE Articles USING fts3 (categoryId, topicId, questionId, extra, article, bibleAnsWriterIndexMap);
CREATE TABLE Books (_id INTEGER PRIMARY KEY, categoryId INTEGER, topicId INTEGER, questionId INTEGER,
  title TEXT, author TEXT, publisher TEXT, synopsis TEXT, image TEXT, linkChapters TEXT, linkAmazonCA TEXT,
  linkChristianBook TEXT, linkBarnesAndNoble TEXT, linkAmazonCom TEXT);
CREATE TABLE Definitions (_id INTEGER PRIMARY KEY, term TEXT, definition TEXT, source TEXT, link TEXT);
"""

CHAPTERS = [50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42, 150, 31, 12, 8, 66, 52, 5,
            48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4, 28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4, 5, 3, 6,
            4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22]
NAMES_EN = """Genesis|Exodus|Leviticus|Numbers|Deuteronomy|Joshua|Judges|Ruth|1 Samuel|2 Samuel|1 Kings|2 Kings|
1 Chronicles|2 Chronicles|Ezra|Nehemiah|Esther|Job|Psalms|Proverbs|Ecclesiastes|Song of Solomon|Isaiah|Jeremiah|
Lamentations|Ezekiel|Daniel|Hosea|Joel|Amos|Obadiah|Jonah|Micah|Nahum|Habakkuk|Zephaniah|Haggai|Zechariah|Malachi|
Matthew|Mark|Luke|John|Acts|Romans|1 Corinthians|2 Corinthians|Galatians|Ephesians|Philippians|Colossians|
1 Thessalonians|2 Thessalonians|1 Timothy|2 Timothy|Titus|Philemon|Hebrews|James|1 Peter|2 Peter|1 John|2 John|
3 John|Jude|Revelation"""
NAMES_ES = """Génesis|Éxodo|Levítico|Números|Deuteronomio|Josué|Jueces|Rut|1 Samuel|2 Samuel|1 Reyes|2 Reyes|
1 Crónicas|2 Crónicas|Esdras|Nehemías|Ester|Job|Salmos|Proverbios|Eclesiastés|Cantares|Isaías|Jeremías|
Lamentaciones|Ezequiel|Daniel|Oseas|Joel|Amós|Abdías|Jonás|Miqueas|Nahúm|Habacuc|Sofonías|Hageo|Zacarías|Malaquías|
Mateo|Marcos|Lucas|Juan|Hechos|Romanos|1 Corintios|2 Corintios|Gálatas|Efesios|Filipenses|Colosenses|
1 Tesalonicenses|2 Tesalonicenses|1 Timoteo|2 Timoteo|Tito|Filemón|Hebreos|Santiago|1 Pedro|2 Pedro|1 Juan|2 Juan|
3 Juan|Judas|Apocalipsis"""

# (writerId, chapterId, heading, {verse: heading before it}, [verse texts from verse 1])
BIBLE_EN = [
    (1, 1, "The Creation", {}, [
        "In the beginning God created the heaven and the earth.",
        "And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.",
        "And God said, Let there be light: and there was light.",
        "And God saw the light, that it was good: and God divided the light from the darkness.",
        "And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day."]),
    (2, 20, "The Ten Commandments", {}, [
        "And God spake all these words, saying,",
        "I am the LORD thy God, which have brought thee out of the land of Egypt, out of the house of bondage.",
        "Thou shalt have no other gods before me.",
        "Thou shalt not make unto thee any graven image, or any likeness of any thing that is in heaven above, or that is in the earth beneath, or that is in the water under the earth:",
        "Thou shalt not bow down thyself to them, nor serve them: for I the LORD thy God am a jealous God, visiting the iniquity of the fathers upon the children unto the third and fourth generation of them that hate me;",
        "And shewing mercy unto thousands of them that love me, and keep my commandments.",
        "Thou shalt not take the name of the LORD thy God in vain; for the LORD will not hold him guiltless that taketh his name in vain.",
        "Remember the sabbath day, to keep it holy.",
        "Six days shalt thou labour, and do all thy work:",
        "But the seventh day is the sabbath of the LORD thy God: in it thou shalt not do any work, thou, nor thy son, nor thy daughter, thy manservant, nor thy maidservant, nor thy cattle, nor thy stranger that is within thy gates:",
        "For in six days the LORD made heaven and earth, the sea, and all that in them is, and rested the seventh day: wherefore the LORD blessed the sabbath day, and hallowed it.",
        "Honour thy father and thy mother: that thy days may be long upon the land which the LORD thy God giveth thee.",
        "Thou shalt not kill.",
        "Thou shalt not commit adultery.",
        "Thou shalt not steal.",
        "Thou shalt not bear false witness against thy neighbour.",
        "Thou shalt not covet thy neighbour's house, thou shalt not covet thy neighbour's wife, nor his manservant, nor his maidservant, nor his ox, nor his ass, nor any thing that is thy neighbour's."]),
    (19, 23, "The LORD Is My Shepherd", {}, [
        "The LORD is my shepherd; I shall not want.",
        "He maketh me to lie down in green pastures: he leadeth me beside the still waters.",
        "He restoreth my soul: he leadeth me in the paths of righteousness for his name's sake.",
        "Yea, though I walk through the valley of the shadow of death, I will fear no evil: for thou art with me; thy rod and thy staff they comfort me.",
        "Thou preparest a table before me in the presence of mine enemies: thou anointest my head with oil; my cup runneth over.",
        "Surely goodness and mercy shall follow me all the days of my life: and I will dwell in the house of the LORD for ever."]),
    (20, 3, "Trust in the LORD", {}, [
        "My son, forget not my law; but let thine heart keep my commandments:",
        "For length of days, and long life, and peace, shall they add to thee.",
        "Let not mercy and truth forsake thee: bind them about thy neck; write them upon the table of thine heart:",
        "So shalt thou find favour and good understanding in the sight of God and man.",
        "Trust in the LORD with all thine heart; and lean not unto thine own understanding.",
        "In all thy ways acknowledge him, and he shall direct thy paths."]),
    (43, 1, "The Word Became Flesh", {6: "The Witness of John"}, [
        'In the beginning was the Word<a class="ref" href="ref/%3Ci%3EWord%3C%2Fi%3E%3A%20in%20Greek%2C%20%3Ci%3Elogos%3C%2Fi%3E">a</a>, and the Word was with God, and the Word was God.',
        "The same was in the beginning with God.",
        "All things were made by him; and without him was not any thing made that was made.",
        "In him was life; and the life was the light of men.",
        "And the light shineth in darkness; and the darkness comprehended it not.",
        "There was a man sent from God, whose name was John.",
        "The same came for a witness, to bear witness of the Light, that all men through him might believe.",
        "He was not that Light, but was sent to bear witness of that Light.",
        "That was the true Light, which lighteth every man that cometh into the world.",
        "He was in the world, and the world was made by him, and the world knew him not.",
        "He came unto his own, and his own received him not.",
        "But as many as received him, to them gave he power to become the sons of God, even to them that believe on his name:",
        "Which were born, not of blood, nor of the will of the flesh, nor of the will of man, but of God.",
        "And the Word was made flesh, and dwelt among us, (and we beheld his glory, the glory as of the only begotten of the Father,) full of grace and truth.",
        "John bare witness of him, and cried, saying, This was he of whom I spake, He that cometh after me is preferred before me: for he was before me.",
        "And of his fulness have all we received, and grace for grace.",
        "For the law was given by Moses, but grace and truth came by Jesus Christ.",
        "No man hath seen God at any time; the only begotten Son, which is in the bosom of the Father, he hath declared him."]),
]

BIBLE_ES = [
    (2, 20, "Los diez mandamientos", {}, [
        "Y habló Dios todas estas palabras, diciendo:",
        "Yo soy Jehová tu Dios, que te saqué de la tierra de Egipto, de casa de siervos.",
        "No tendrás dioses ajenos delante de mí."]),
    (19, 23, "Jehová es mi pastor", {}, [
        "Jehová es mi pastor; nada me faltará.",
        "En lugares de delicados pastos me hará yacer: junto a aguas de reposo me pastoreará.",
        "Confortará mi alma; me guiará por sendas de justicia por amor de su nombre.",
        "Aunque ande en valle de sombra de muerte, no temeré mal alguno; porque tú estarás conmigo: tu vara y tu cayado me infundirán aliento.",
        "Aderezarás mesa delante de mí, en presencia de mis angustiadores: ungiste mi cabeza con aceite: mi copa está rebosando.",
        "Ciertamente el bien y la misericordia me seguirán todos los días de mi vida: y en la casa de Jehová moraré por largos días."]),
    (20, 3, "Fíate de Jehová", {}, [
        "Hijo mío, no te olvides de mi ley; y tu corazón guarde mis mandamientos:",
        "Porque largura de días, y años de vida y paz te aumentarán.",
        "Misericordia y verdad no te desamparen; átalas a tu cuello, escríbelas en la tabla de tu corazón:",
        "Y hallarás gracia y buena opinión en los ojos de Dios y de los hombres.",
        "Fíate de Jehová de todo tu corazón, y no estribes en tu prudencia.",
        "Reconócelo en todos tus caminos, y él enderezará tus veredas."]),
    (43, 1, "El Verbo hecho carne", {}, [
        "En el principio era el Verbo, y el Verbo era con Dios, y el Verbo era Dios.",
        "Este era en el principio con Dios.",
        "Todas las cosas por él fueron hechas; y sin él nada de lo que es hecho, fue hecho.",
        "En él estaba la vida, y la vida era la luz de los hombres.",
        "Y la luz en las tinieblas resplandece; mas las tinieblas no la comprendieron."]),
]

# Categories: _id is the index CategoryRoot maps (0 square_one, 1 tell_me_more, 2 ready_to_change, 3 bible_answers)
CATEGORIES_EN = [(0, "Square One", "41,128,185"), (1, "Tell Me More", "39,174,96"),
                 (2, "Ready to Change", "230,126,34"), (3, "Bible Answers", "142,68,173")]
# Topic ids are unique over all categories (the article search joins on topicId alone). Topics are
# listed in the order they are written here (the table has no key to sort by): the app opens the
# commitment form for the question-less topic at position 1 of ready_to_change (topic 15).
TOPICS_EN = [(1, 0, "Who is God?", "God"), (2, 0, "The Good News", "Good News"),
             (5, 1, "Who is Jesus?", "Jesus"), (6, 1, "Prayer", "Prayer"),
             (13, 2, "Starting Over", "Starting Over"), (15, 2, "My Commitment", "Commitment"),
             (14, 2, "Next Steps", "Next Steps"),
             (18, 3, "Promises of God", "Promises"), (20, 3, "How I Feel", "Feelings"),
             (21, 3, "What I Need", "Needs"), (22, 3, "Words to Know", "Words"),
             (23, 3, "Books of the Bible", "Books"), (24, 3, "The Ten Commandments", "Commandments")]
# (_id, topicId, question); "NO_QUESTION" marks the row under which a topic's own article is stored.
# Topic 14 pages next/previous by id, so its ids run on without gaps. 18, 20 and 21 are sorted by the app.
QUESTIONS_EN = [(1, 1, "Is there a God?"), (2, 1, "What is God like?"), (3, 2, "NO_QUESTION"),
                (4, 5, "Was Jesus a real person?"), (5, 5, "Why did Jesus come?"), (6, 6, "NO_QUESTION"),
                (10, 13, "How do I begin again?"), (15, 15, "NO_QUESTION"),
                (11, 14, "Step 1: Read the Bible"), (12, 14, "Step 2: Pray"), (13, 14, "Step 3: Find a church"),
                (20, 18, "Peace"), (21, 18, "Guidance"), (22, 18, "Comfort"),
                (23, 20, "Lonely"), (24, 20, "Afraid"), (25, 21, "Wisdom"), (26, 21, "Direction"),
                (27, 22, "Key words"), (28, 23, "NO_QUESTION")] + \
    [(30 + i, 24, q) for i, q in enumerate([
        "1. No other gods", "2. No idols", "3. Honour God's name", "4. Keep the sabbath", "5. Honour your parents",
        "6. Do not kill", "7. Do not commit adultery", "8. Do not steal", "9. Do not lie", "10. Do not covet",
        "Read all ten in Exodus 20:3-17"])]
C = {1: 0, 2: 0, 5: 1, 6: 1, 13: 2, 14: 2, 15: 2, 18: 3, 20: 3, 21: 3, 22: 3, 23: 3, 24: 3}  # topic -> category
# (topicId, questionId, extra, article, bibleAnsWriterIndexMap)
ARTICLES_EN = [
    (1, 1, None, 'Many people ask whether God is there at all. The Bible begins with the answer: '
     '<a href="/pass/Genesis/1/1">In the beginning God created the heaven and the earth</a>.', None),
    (1, 1, None, 'Believing it takes <a href="/def/faith">faith</a>, and faith can ask questions. '
     'For a longer look, read <a href="/book/A%20Plain%20Case%20for%20God">A Plain Case for God</a>.', None),
    (1, 2, None, 'God is shown as a shepherd who cares for his people: read '
     '<a href="/pass/Psalms/23/1">Psalm 23</a>.', None),
    (1, 2, None, 'He gives <a href="/def/grace">grace</a> to people who have not earned it.', None),
    (2, 3, None, 'The <a href="/def/gospel">gospel</a> is the good news that God came near in Jesus.', None),
    (2, 3, None, 'To all who receive him he gives the right to become children of God '
     '(<a href="/pass/John/1/12">John 1:12</a>).', None),
    (5, 4, None, 'Writers of the first century wrote about Jesus of Nazareth, and the four gospels tell his life.', None),
    (5, 5, None, 'Jesus came to bring grace and truth (<a href="/pass/43/1/17">John 1:17</a>) and to call people '
     'to <a href="/def/repentance">repentance</a>. See '
     '<a href="/book/Walking%20in%20the%20Light">Walking in the Light</a>.', None),
    (6, 6, "Talk", "Prayer is talking with God in your own words.", None),
    (6, 6, "Listen", "Read a few verses and think about what they say.", None),
    (13, 10, None, 'Anyone can start over. Turning back to God is called <a href="/def/repentance">repentance</a>.', None),
    (15, 15, None, "Tell us about the commitment you made today.", None),
    (14, 11, None, 'Start with the book of John: <a href="/pass/John/1/1">John 1</a>.', None),
    (14, 12, None, 'Trust God with your plans: <a href="/pass/Proverbs/3/5">Proverbs 3:5-6</a>.', None),
    (14, 13, None, 'A church is a family of people who follow Jesus together.', None),
    (18, 20, None, "<h1>Peace</h1>", None),
    (18, 20, None, "He leadeth me beside the still waters. (Psalm 23:2)", "19 23:2"),
    (18, 21, None, "He shall direct thy paths. (Proverbs 3:6)", "20 3:6"),
    (18, 22, None, "Thy rod and thy staff they comfort me. (Psalm 23:4)", "19 23:4"),
    (20, 23, None, "The LORD is my shepherd; I shall not want. (Psalm 23:1)", "19 23:1"),
    (20, 24, None, "I will fear no evil: for thou art with me. (Psalm 23:4)", "19 23:4"),
    (21, 25, None, "Lean not unto thine own understanding. (Proverbs 3:5)", "20 3:5"),
    (21, 26, None, "In all thy ways acknowledge him. (Proverbs 3:6)", "20 3:6"),
    (22, 27, "Grace", "Kindness from God that no one earns.", None),
    (22, 27, "Faith", "Trust in God and in what he has said.", None),
    (23, 28, "43 John", "The life of Jesus, told by one who followed him.", None),
    (23, 28, "01 Genesis", "The beginning of the world and of God's people.", None),
    (23, 28, "19 Psalms", "Songs and prayers.", None),
    (23, 28, "02 Exodus", "God brings his people out of Egypt and gives the Ten Commandments.", None),
]
BOOKS_EN = [
    (0, 1, 1, "A Plain Case for God", "Sam Writer", "Example House",
     'A short book of reasons. One reader said: \\"clear and kind\\".', "book_cover.png",
     "https://books.example/chapters/plain-case", "N/A", "https://books.example/cb/plain-case", "",
     "https://books.example/com/plain-case"),
    (1, 5, 5, "Walking in the Light", "Ann Author", "Sample Press", "Daily readings on the life of Jesus.",
     "book_cover.png", "N/A", "https://books.example/ca/walking", "N/A", "https://books.example/bn/walking", "N/A"),
]
DEFINITIONS_EN = [
    ("faith", "Trust in God and in what he has said.", "Sample glossary", "https://words.example/faith"),
    ("grace", "Kindness from God that no one earns.", "Sample glossary", ""),
    ("gospel", "The good news about Jesus.", "Sample glossary", ""),
    ("repentance", "Turning away from wrong and back to God.", "Sample glossary", ""),
]

CATEGORIES_ES = [(0, "Punto de partida", "41,128,185"), (1, "Cuéntame más", "39,174,96"),
                 (2, "Listo para cambiar", "230,126,34"), (3, "Respuestas bíblicas", "142,68,173")]
TOPICS_ES = [(1, 0, "¿Quién es Dios?", "Dios"), (2, 0, "Las buenas nuevas", "Buenas nuevas"),
             (5, 1, "¿Quién es Jesús?", "Jesús"), (14, 2, "Próximos pasos", "Pasos"),
             (15, 2, "Mi compromiso", "Compromiso"),
             (18, 3, "Promesas de Dios", "Promesas"), (24, 3, "Los diez mandamientos", "Mandamientos")]
QUESTIONS_ES = [(1, 1, "¿Hay un Dios?"), (3, 2, "NO_QUESTION"), (4, 5, "¿Quién fue Jesús?"),
                (11, 14, "Paso 1: Lee la Biblia"), (12, 14, "Paso 2: Ora"), (15, 15, "NO_QUESTION"), (20, 18, "Paz")] + \
    [(30 + i, 24, "%d. %s" % (i + 1, q)) for i, q in enumerate([
        "No tendrás dioses ajenos", "No te harás imagen", "No tomarás el nombre de Dios en vano",
        "Acuérdate del día de reposo", "Honra a tu padre y a tu madre", "No matarás", "No cometerás adulterio",
        "No hurtarás", "No hablarás falso testimonio", "No codiciarás"])] + [(40, 24, "Léelos en Éxodo 20")]
ARTICLES_ES = [
    (1, 1, None, 'La Biblia empieza así: <a href="/pass/Juan/1/1">En el principio era el Verbo</a>. '
     'Creer pide <a href="/def/fe">fe</a>.', None),
    (2, 3, None, 'El <a href="/def/evangelio">evangelio</a> es la buena noticia de Jesús.', None),
    (5, 4, None, 'Jesús vino a traer vida y luz (<a href="/pass/43/1/4">Juan 1:4</a>).', None),
    (15, 15, None, "Cuéntanos del compromiso que hiciste hoy.", None),
    (14, 11, None, 'Empieza con <a href="/pass/Juan/1/1">Juan 1</a>.', None),
    (14, 12, None, 'Fíate de Dios: <a href="/pass/Proverbios/3/5">Proverbios 3:5</a>.', None),
    (18, 20, None, "Junto a aguas de reposo me pastoreará. (Salmos 23:2)", "19 23:2"),
]
DEFINITIONS_ES = [("fe", "Confianza en Dios y en lo que él ha dicho.", "Glosario de ejemplo", ""),
                  ("evangelio", "La buena noticia de Jesús.", "Glosario de ejemplo", "")]


def chapter_rows(writer, chapter, heading, headings, verses):
    """One Passages row per verse: an optional heading paragraph, the verse-number span, the text."""
    rows = []
    for n, text in enumerate(verses, 1):
        h = heading if n == 1 else headings.get(n)
        pre = '<p class="ignoreSpanWrappingElement heading">%s</p>' % h if h else ""
        rows.append((writer, chapter, n, '%s<span class="vn" ref="%d">%d</span>%s ' % (pre, n, n, text)))
    return rows


def build(path, locale, names, bible, categories, topics, questions, articles, books, definitions):
    db = sqlite3.connect(path)
    db.executescript(SCHEMA)
    db.execute("INSERT INTO android_metadata VALUES (?)", (locale,))
    names = [n.strip() for n in names.split("|")]
    db.executemany("INSERT INTO Writers VALUES (?, ?, ?)", [(i + 1, n, c) for i, (n, c) in enumerate(zip(names, CHAPTERS))])
    for writer, chapter, heading, headings, verses in bible:
        db.executemany("INSERT INTO Passages VALUES (?, ?, ?, ?)", chapter_rows(writer, chapter, heading, headings, verses))
        db.execute("INSERT INTO VerseCounts VALUES (?, ?, ?)", (writer, chapter, len(verses)))
    db.executemany("INSERT INTO Categories VALUES (?, ?, ?, ?, ?)",
                   [(i, t, rgb, "theme_1_" + k, "theme_1_" + k) for (i, t, rgb), k in
                    zip(categories, ["square_one", "tell_me_more", "ready_to_change", "bible_answers"])])
    db.executemany("INSERT INTO Topics VALUES (?, ?, ?, ?)", topics)
    db.executemany("INSERT INTO Questions VALUES (?, ?, ?, ?)", [(q, C[t], t, text) for q, t, text in questions])
    db.executemany("INSERT INTO Articles VALUES (?, ?, ?, ?, ?, ?)", [(C[t], t, q, e, a, m) for t, q, e, a, m in articles])
    db.executemany("INSERT INTO Books (categoryId, topicId, questionId, title, author, publisher, synopsis, image, "
                   "linkChapters, linkAmazonCA, linkChristianBook, linkBarnesAndNoble, linkAmazonCom) "
                   "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", books)
    db.executemany("INSERT INTO Definitions (term, definition, source, link) VALUES (?, ?, ?, ?)", definitions)
    db.execute("PRAGMA user_version = 1")  # DBHelper.DB_VERSION, so opening it runs no onCreate/onUpgrade
    db.commit()
    db.close()


def write_zip(zip_path, *args):
    os.makedirs(os.path.dirname(zip_path), exist_ok=True)
    with tempfile.TemporaryDirectory() as tmp:
        db_path = os.path.join(tmp, "garlatra.db")
        build(db_path, *args)
        with zipfile.ZipFile(zip_path, "w", zipfile.ZIP_DEFLATED) as z:
            z.write(db_path, "garlatra.db")
    print(zip_path, os.path.getsize(zip_path))


if __name__ == "__main__":
    write_zip(os.path.join(ROOT, "src/main/assets/DB/garlatra_db_en.zip"), "en_US", NAMES_EN, BIBLE_EN,
              CATEGORIES_EN, TOPICS_EN, QUESTIONS_EN, ARTICLES_EN, BOOKS_EN, DEFINITIONS_EN)
    write_zip(os.path.join(ROOT, "stubs/stubserver/db/garlatra_db_es.zip"), "es_ES", NAMES_ES, BIBLE_ES,
              CATEGORIES_ES, TOPICS_ES, QUESTIONS_ES, ARTICLES_ES, [], DEFINITIONS_ES)
