#!/usr/bin/env python3
"""Writes the placeholder resources the Java code of the program names, and the manifest's component list.

Usage: python3 build/gen-res.py [--check]   (from anywhere; paths are taken relative to this script)

Scans src/main/java/com/ds/dsll/{app,module,old,product}, src/main/java/com/ixretro and stubs/java, and writes under
src/main/res: a layout per R.layout (a vertical LinearLayout holding one view per id the code looks up in it, of the
class the code casts it to), values/ids.xml, values/*_gen.xml (strings, colors, arrays, styles, attrs, drawables),
PNG placeholders for R.drawable / R.mipmap, anim and xml files. A text view shows the string text__<layout>__<id> where a
hand-made values file defines it, 返回 on a back button, else none where the code sets its text, else its id in words; an
input's or text view's hint is the hand-made string hint__<layout>__<id>, else none. A custom view's text or string attribute takes
the hand-made string text__<layout>__<id>__<attribute>; without one a string is left out and a string id is gen_label.
A drawable attribute takes gen_<attribute without its index>, so a view's states get placeholders apart.
So that a finger reaches what the code listens to: a full-screen layout (root not cast by the code when it inflates
it; a list item, one an adapter inflates too, and a popup's, inflated for the view the code hands to new PopupWindow
in that method or gets from a method there, are as high as their content) is a NestedScrollView below the status bar
(fitsSystemWindows, fillViewport) holding the vertical LinearLayout; a SmartRefreshLayout holds the list of its layout
(of several, the one the code looks up nearest before it) and the layout's ClassicsHeader / ClassicsFooter; a
LinearLayout/RelativeLayout/FrameLayout/... that the code handles a click on (case R.id.x, == R.id.x,
setOnClickListener) or shows and hides (setVisibility), and does not fill itself (addView), holds the other views of
its id's stem (same_stem: layout_0: tv_0, iv_0; rl_start_time: edit_start_time; empty_layout: empty_tips;
input_pwd_layout: pwd_edit; not inputs, lists or containers, nor a view the code shows as it hides the row), stacked
below its hand-kept label text__<layout>__<id> where that has a text; a clicked one with none such holds just that
label (its id in words, with a note, where there is none). A view the code never casts and whose id names no kind
(tv, iv, btn, ...) is such a row, a LinearLayout, where it has views of its stem; a row the code only ever shows
(View.VISIBLE), in each class that inflates its layout or looks up a view it holds, starts gone. A list, pager, player or
view that takes all the height it is offered (a plain View that sets no size of its own in its chain, a class that adds
its own children of MATCH_PARENT height: a banner, the avatar crop) is 240dp high and a fragment container 400dp, so the
views after it keep a height of their own. A root counts as cast too where the layout is named by any R.layout in a
call to a class that casts the root it is handed or hands it on (SimpleComponent, GuideUtils), each side of a ternary
as well.
It also rewrites the part of src/main/AndroidManifest.xml between <!-- generated activities --> and <!-- end generated -->.

Only files this script wrote before (listed with their hashes in build/gen-res.files) are overwritten or removed; any
other file under src/main/res is hand-made, is left alone, and the resource names it defines are not generated again.
A generated file that was edited by hand (hash differs) becomes hand-made. Names the AARs already define are not
generated either (their resources are merged into com.ds.dsll.R). Output is deterministic; a second run changes nothing.
--check only prints what would change.
"""
import glob
import hashlib
import os
import re
import struct
import sys
import zlib

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(BASE, 'src', 'main', 'res')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
LIST_FILE = os.path.join(BASE, 'build', 'gen-res.files')
JAVA = os.path.join(BASE, 'src', 'main', 'java')
# The compiled set: all of src/main/java but the files pom.xml's compiler <excludes> name, and stubs/java.
SRC_ROOTS = [JAVA, os.path.join(BASE, 'stubs', 'java')]
SRC_EXCLUDED = set(f for pat in re.findall(r'<exclude>([^<]+)</exclude>', open(os.path.join(BASE, 'pom.xml')).read())
                   for f in glob.glob(os.path.join(JAVA, pat), recursive=True))
CLASS_ROOTS = [JAVA, os.path.join(BASE, 'stubs', 'java')]
AAR_DIRS = [os.path.join(BASE, 'target', 'aar'), '/work/main/target/aar']
PACKAGE = 'com.ds.dsll'
PLACEHOLDER = 'gen_placeholder'
FRAMES = 'gen_frames'
FILE_PATHS = 'gen_file_paths'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
APP_NS = 'http://schemas.android.com/apk/res-auto'

report = []


def warn(msg):
    report.append(msg)


# ---------------------------------------------------------------- Java reading

def clean(src):
    """Blanks comments and the insides of string/char literals, keeping offsets."""
    out = list(src)
    i, n = 0, len(src)
    while i < n:
        c = src[i]
        if c == '/' and i + 1 < n and src[i + 1] == '/':
            j = src.find('\n', i)
            j = n if j < 0 else j
            for k in range(i, j):
                out[k] = ' '
            i = j
        elif c == '/' and i + 1 < n and src[i + 1] == '*':
            j = src.find('*/', i + 2)
            j = n if j < 0 else j + 2
            for k in range(i, j):
                if out[k] != '\n':
                    out[k] = ' '
            i = j
        elif c in '"\'':
            j = i + 1
            while j < n and src[j] != c and src[j] != '\n':
                j += 2 if src[j] == '\\' else 1
            for k in range(i + 1, min(j, n)):
                out[k] = ' '
            i = j + 1
        else:
            i += 1
    return ''.join(out)


def match_close(text, i, open_c, close_c):
    depth = 0
    n = len(text)
    while i < n:
        c = text[i]
        if c == open_c:
            depth += 1
        elif c == close_c:
            depth -= 1
            if depth == 0:
                return i
        i += 1
    return n - 1


def open_before(text, p):
    """Position of the innermost unmatched '(' before p, or -1."""
    depth = 0
    i = p - 1
    while i >= 0:
        c = text[i]
        if c == ')':
            depth += 1
        elif c == '(':
            if depth == 0:
                return i
            depth -= 1
        elif c in ';{}' and depth == 0:
            return -1
        i -= 1
    return -1


def split_args(text, q):
    """Top-level argument spans of the call whose '(' is at q."""
    end = match_close(text, q, '(', ')')
    args, depth, start = [], 0, q + 1
    for i in range(q + 1, end):
        c = text[i]
        if c in '([{<' and c != '<':
            depth += 1
        elif c in ')]}':
            depth -= 1
        elif c == ',' and depth == 0:
            args.append((start, i))
            start = i + 1
    if text[start:end].strip():
        args.append((start, end))
    return args


def stmt_start(text, p):
    i = p - 1
    depth = 0
    while i >= 0:
        c = text[i]
        if c == ')':
            depth += 1
        elif c == '(':
            depth -= 1
        elif c in ';{}' and depth <= 0:
            return i + 1
        i -= 1
    return 0


CLASS_RE = re.compile(r'\b(class|interface|enum)\s+([A-Za-z_]\w*)')
ANON_RE = re.compile(r'\bnew\s+([A-Za-z_][\w.]*)\s*(<[^;{}()]*?>)?\s*\(')
KEYWORDS = {'if', 'for', 'while', 'switch', 'catch', 'synchronized', 'return', 'new', 'else', 'try', 'do'}


class JFile:
    def __init__(self, path):
        self.path = path
        self.raw = open(path, encoding='utf-8', errors='replace').read()
        self.text = clean(self.raw)
        m = re.search(r'^\s*package\s+([\w.]+)\s*;', self.text, re.M)
        self.pkg = m.group(1) if m else ''
        self.imports = {}
        self.wild = []
        for m in re.finditer(r'^\s*import\s+(static\s+)?([\w.]+)(\.\*)?\s*;', self.text, re.M):
            if m.group(1):
                continue
            if m.group(3):
                self.wild.append(m.group(2))
            else:
                self.imports[m.group(2).rsplit('.', 1)[-1]] = m.group(2)
        self.scopes = []  # dicts: start, end, name, ext, abstract, kind, parent
        t = self.text
        for m in CLASS_RE.finditer(t):
            if t[max(0, m.start() - 1)] == '.':
                continue
            b = t.find('{', m.end())
            if b < 0:
                continue
            header = t[m.end():b]
            if ';' in header:
                continue
            em = re.search(r'\bextends\s+([\w.]+)', header) if m.group(1) == 'class' else None
            im = re.findall(r'\bimplements\s+([\w.,\s<>?]+)', header)
            impl = [x.strip().split('<')[0] for x in (im[0].split(',') if im else []) if x.strip()]
            pre = t[stmt_start(t, m.start()):m.start()]
            self.scopes.append(dict(start=m.start(), body=b, end=match_close(t, b, '{', '}'), name=m.group(2),
                                    ext=em.group(1) if em else None, impl=impl, kind=m.group(1),
                                    abstract='abstract' in pre.split(), anon=False,
                                    static='static' in pre.split()))
        for m in ANON_RE.finditer(t):
            q = m.end() - 1
            c = match_close(t, q, '(', ')')
            k = c + 1
            while k < len(t) and t[k].isspace():
                k += 1
            if k < len(t) and t[k] == '{':
                self.scopes.append(dict(start=m.start(), body=k, end=match_close(t, k, '{', '}'), name=m.group(1),
                                        ext=m.group(1), impl=[], kind='anon', abstract=False, anon=True, static=False))
        self.scopes.sort(key=lambda s: (s['start'], -s['end']))
        for s in self.scopes:
            s['parent'] = None
            for o in self.scopes:
                if o is not s and o['start'] <= s['start'] and s['end'] <= o['end'] and \
                        (s['parent'] is None or o['start'] >= s['parent']['start']):
                    s['parent'] = o
        self.top = [s for s in self.scopes if s['parent'] is None and not s['anon']]
        self.methods = [(m.start(), m.group(1), m.group(2)) for m in
                        re.finditer(r'\b([A-Za-z_]\w*)\s*\(([^()]*)\)\s*(?:throws\s+[\w.,\s]+)?\{', t)
                        if m.group(1) not in KEYWORDS]

    def scope_at(self, p):
        best = None
        for s in self.scopes:
            if s['start'] <= p <= s['end'] and (best is None or s['start'] >= best['start']):
                best = s
        return best

    def method_at(self, p):
        best = None
        for st, name, params in self.methods:
            if st < p:
                best = (name, params)
            else:
                break
        return best

    def outer_name(self, s):
        names = []
        while s is not None:
            if not s['anon']:
                names.append(s['name'])
            s = s['parent']
        return names[::-1]

    def resolve(self, name, index):
        """Fully qualified name of a type named in this file, or None."""
        name = name.strip()
        head = name.split('.')[0]
        rest = name[len(head):]
        if head in self.imports:
            return self.imports[head] + rest
        for s in self.scopes:  # a nested type of this file
            if not s['anon'] and s['name'] == head and s['parent'] is not None:
                return self.pkg + '.' + '$'.join(self.outer_name(s)) + rest.replace('.', '$')
        if self.pkg and (self.pkg + '.' + head) in index:
            return self.pkg + '.' + head + rest
        for w in self.wild:
            if (w + '.' + head) in index:
                return w + '.' + head + rest
        if '.' in name and name[0].islower():
            return name
        if head in ANDROID_SIMPLE:
            return ANDROID_SIMPLE[head] + '.' + head
        for w in self.wild:
            if w in ('android.widget', 'android.view', 'android.webkit'):
                return w + '.' + head
        return None


ANDROID_SIMPLE = {n: 'android.widget' for n in (
    'TextView Button EditText ImageView ImageButton CheckBox RadioButton RadioGroup Switch ToggleButton '
    'LinearLayout RelativeLayout FrameLayout ScrollView HorizontalScrollView ListView GridView ExpandableListView '
    'ProgressBar SeekBar RatingBar Spinner TableLayout TableRow CheckedTextView AutoCompleteTextView VideoView '
    'ViewFlipper ViewSwitcher TextClock Chronometer NumberPicker DatePicker TimePicker CompoundButton AbsListView '
    'AdapterView AbsSeekBar AbsSpinner GridLayout Space ViewAnimator QuickContactBadge CalendarView').split()}
ANDROID_SIMPLE.update({n: 'android.view' for n in 'View ViewGroup SurfaceView TextureView ViewStub'.split()})
ANDROID_SIMPLE['WebView'] = 'android.webkit'
ABSTRACT_ANDROID = {'ViewGroup': 'FrameLayout', 'CompoundButton': 'CheckBox', 'AbsListView': 'ListView',
                    'AdapterView': 'ListView', 'AbsSeekBar': 'SeekBar', 'AbsSpinner': 'Spinner',
                    'ViewAnimator': 'ViewFlipper'}
KNOWN_IMPL = {'com.scwang.smartrefresh.layout.api.RefreshLayout': 'com.scwang.smartrefresh.layout.SmartRefreshLayout'}
ACTIVITY_BASES = {'Activity', 'AppCompatActivity', 'FragmentActivity', 'ComponentActivity', 'ListActivity',
                  'PreferenceActivity', 'TabActivity', 'ExpandableListActivity'}
SERVICE_BASES = {'Service', 'IntentService', 'JobIntentService', 'JobService', 'LifecycleService'}
LIBRARY_BASES = {  # library views whose family decides text/image/list handling
    'AppCompatTextView': 'TextView', 'AppCompatButton': 'Button', 'AppCompatEditText': 'EditText',
    'AppCompatCheckBox': 'CheckBox', 'AppCompatRadioButton': 'RadioButton', 'SwitchCompat': 'Switch',
    'AppCompatImageView': 'ImageView', 'AppCompatImageButton': 'ImageButton', 'MaterialButton': 'Button',
    'AppCompatCheckedTextView': 'CheckedTextView', 'AppCompatAutoCompleteTextView': 'EditText',
    'TextInputEditText': 'EditText', 'ViewPager2': 'ViewPager', 'RecyclerView': 'RecyclerView',
    'ViewPager': 'ViewPager', 'NestedScrollView': 'ScrollView'}
TEXT_FAMILY = {'TextView', 'Button', 'CheckBox', 'RadioButton', 'Switch', 'ToggleButton', 'CheckedTextView',
               'TextClock', 'Chronometer'}
EDIT_FAMILY = {'EditText', 'AutoCompleteTextView'}
IMAGE_FAMILY = {'ImageView', 'ImageButton'}
TALL_FAMILY = {'ListView', 'GridView', 'ExpandableListView', 'RecyclerView', 'ViewPager', 'WebView', 'VideoView',
               'SurfaceView', 'TextureView', 'CalendarView'}


# a row's or group's id words that say it is one, and a view's that say its kind: the rest is the stem they share
ROW_WORDS = {'layout', 'lay', 'rl', 'll', 'fl', 'cl'}
KIND_WORDS = {'tv', 'txt', 'text', 'iv', 'img', 'image', 'icon', 'btn', 'bt', 'edit', 'et', 'cb', 'sw'}


def same_stem(row, v):
    """Whether view v belongs to row by their ids: the row's stem is all in v's id (layout_1: tv_1, iv_1;
    rl_start_time: edit_start_time; empty_layout: empty_tips), or v's is the stem's end (input_pwd_layout: pwd_edit)."""
    stem = [w.lower() for w in words(row) if w.lower() not in ROW_WORDS]
    own = [w.lower() for w in words(v) if w.lower() not in KIND_WORDS]
    return v != row and bool(stem) and (set(stem) <= {w.lower() for w in words(v)} or 0 < len(own) < len(stem)
                                        and stem[-len(own):] == own)


def words(name):
    s = re.sub(r'([a-z0-9])([A-Z])', r'\1 \2', name)
    return [w for w in re.split(r'[_\s]+', s) if w]


def readable(name, drop_prefix=True):
    ws = [w.lower() for w in words(name)]
    if drop_prefix and len(ws) > 1 and ws[0] in ('tv', 'txt', 'text', 'btn', 'bt', 'rb', 'cb', 'et', 'edit', 'iv',
                                                 'img', 'tx', 'lbl', 'sw', 'ck'):
        ws = ws[1:]
    s = ' '.join(ws) or name
    return s[0].upper() + s[1:]


# ---------------------------------------------------------------- resources already there

def scan_values_names(path, into, attr_formats=None):
    try:
        txt = open(path, encoding='utf-8', errors='replace').read()
    except OSError:
        return
    txt = re.sub(r'<!--.*?-->', '', txt, flags=re.S)
    for m in re.finditer(r'<(string|color|drawable|dimen|style|declare-styleable|integer|bool|array|string-array|'
                         r'integer-array|plurals|id|item|attr|fraction)(?=[\s>/])([^>]*)>', txt):
        tag, attrs = m.group(1), m.group(2)
        nm = re.search(r'\bname="([^"]+)"', attrs)
        if not nm:
            continue
        name = nm.group(1)
        if ':' in name:
            continue
        if tag == 'item':
            tm = re.search(r'\btype="([^"]+)"', attrs)
            if not tm:
                continue
            tag = tm.group(1)
        tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(tag, tag)
        into.setdefault(tag, set()).add(name.replace('.', '_'))
        if tag == 'attr' and attr_formats is not None:
            fm = re.search(r'\bformat="([^"]+)"', attrs)
            attr_formats.setdefault(name, set()).add(fm.group(1) if fm else '')
    if path.endswith('.xml') and '/layout' in path:
        for m in re.finditer(r'@\+id/(\w+)', txt):
            into.setdefault('id', set()).add(m.group(1))


def scan_res_dir(root, files, into, attr_formats=None):
    for f in files:
        rel = os.path.relpath(f, root)
        parts = rel.split(os.sep)
        if len(parts) != 2:
            continue
        rtype = parts[0].split('-')[0]
        if rtype == 'values':
            scan_values_names(f, into, attr_formats)
        else:
            into.setdefault(rtype, set()).add(parts[1].split('.')[0])
            if rtype == 'layout':
                scan_values_names(f, into)


def walk_files(root):
    out = []
    for d, dirs, fs in os.walk(root):
        dirs.sort()
        for f in sorted(fs):
            if not f.startswith('.'):
                out.append(os.path.join(d, f))
    return out


def sha1(data):
    return hashlib.sha1(data).hexdigest()


# ---------------------------------------------------------------- PNG placeholders

PALETTE = [(0x1E, 0x88, 0xE5), (0x43, 0xA0, 0x47), (0xF4, 0x51, 0x1E), (0x8E, 0x24, 0xAA), (0x00, 0x89, 0x7B),
           (0xFD, 0xD8, 0x35), (0x6D, 0x4C, 0x41), (0xD8, 0x1B, 0x60), (0x39, 0x49, 0xAB), (0x7C, 0xB3, 0x42),
           (0xFB, 0x8C, 0x00), (0x54, 0x6E, 0x7A)]
ON_WORDS = {'select', 'selected', 'seleted', 'sel', 'check', 'checked', 'on', 'press', 'pressed', 'focus', 'focused',
            'active', 'force', 'open', 'light', 'choose', 'chosen', 'enable', 'enabled', 'start', 'h'}
OFF_WORDS = {'normal', 'nor', 'off', 'unselect', 'unselected', 'unseleted', 'uncheck', 'unchecked', 'un', 'default',
             'disable', 'disabled', 'unselector', 'close', 'stop', 'dark', 'n', 'no'}
HINT_COLORS = [('transparent', None), ('transpant', None), ('white', (0xFF, 0xFF, 0xFF)), ('black', (0x21, 0x21, 0x21)),
               ('gray', (0x9E, 0x9E, 0x9E)), ('grey', (0x9E, 0x9E, 0x9E)), ('gary', (0x9E, 0x9E, 0x9E)),
               ('hui', (0x9E, 0x9E, 0x9E)), ('red', (0xE5, 0x39, 0x35)), ('hong', (0xE5, 0x39, 0x35)),
               ('blue', (0x1E, 0x88, 0xE5)), ('lan', (0x1E, 0x88, 0xE5)), ('green', (0x43, 0xA0, 0x47)),
               ('lv', (0x43, 0xA0, 0x47)), ('yellow', (0xFD, 0xD8, 0x35)), ('yello', (0xFD, 0xD8, 0x35)),
               ('orange', (0xFB, 0x8C, 0x00))]


def hex_in_name(name):
    for w in name.split('_'):
        if re.fullmatch(r'[0-9a-fA-F]{8}', w):
            return (int(w[2:4], 16), int(w[4:6], 16), int(w[6:8], 16)), int(w[0:2], 16)
        if re.fullmatch(r'[0-9a-fA-F]{6}', w) and re.search(r'\d', w):
            return (int(w[0:2], 16), int(w[2:4], 16), int(w[4:6], 16)), 255
    return None


def base_color(name):
    """(rgb or None for transparent, alpha, state) chosen from the name."""
    hx = hex_in_name(name)
    ws = [w.lower() for w in words(name)]
    state = 0
    if any(w in ON_WORDS for w in ws):
        state = 1
    if any(w in OFF_WORDS or w.startswith('unselect') or w.startswith('uncheck') for w in ws):
        state = -1
    if hx:
        return hx[0], hx[1], state
    for key, rgb in HINT_COLORS:
        if key in ws or (len(key) > 3 and key in name.lower()):
            return rgb, (0 if rgb is None else 255), state
    base = [w for w in ws if w not in ON_WORDS and w not in OFF_WORDS and not w.startswith('un')]
    h = zlib.crc32('_'.join(base).encode())
    return PALETTE[h % len(PALETTE)], 255, state


def shade(rgb, state):
    if rgb is None:
        return None
    if state > 0:
        return tuple(int(c * 0.65) for c in rgb)
    if state < 0:
        return tuple(int(c + (255 - c) * 0.5) for c in rgb)
    return rgb


def png(name, size):
    rgb, alpha, state = base_color(name)
    rgb = shade(rgb, state)
    circle = zlib.crc32(name.encode()) % 2 == 0 or any(w in ('dot', 'point', 'avatar', 'head', 'yuan', 'circle', 'round')
                                                      for w in words(name.lower()))
    rows = []
    r = size / 2.0
    rad = size / 5.0
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            if circle:
                inside = (x + 0.5 - r) ** 2 + (y + 0.5 - r) ** 2 <= (r - 1) ** 2
            else:
                dx = max(rad - x - 0.5, 0, x + 0.5 - (size - rad))
                dy = max(rad - y - 0.5, 0, y + 0.5 - (size - rad))
                inside = dx * dx + dy * dy <= rad * rad
            if inside and rgb is not None:
                row += bytes([rgb[0], rgb[1], rgb[2], alpha])
            else:
                row += b'\0\0\0\0'
        rows.append(bytes(row))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b'')


def color_value(name):
    hx = hex_in_name(name)
    if hx:
        return '#%02X%02X%02X%02X' % (hx[1], hx[0][0], hx[0][1], hx[0][2])
    rgb, alpha, state = base_color(name)
    rgb = shade(rgb, state) if not hex_in_name(name) else rgb
    m = re.search(r'(\d{2})$', name)
    if m and rgb is not None and any(k in name.lower() for k in ('white', 'black', 'color')):
        alpha = round(int(m.group(1)) * 255 / 100)
    if rgb is None:
        return '#00000000'
    return '#%02X%02X%02X%02X' % (alpha, rgb[0], rgb[1], rgb[2])


# ---------------------------------------------------------------- analysis

def main():
    check_only = '--check' in sys.argv
    # generated-file bookkeeping
    ours = {}
    if os.path.exists(LIST_FILE):
        for line in open(LIST_FILE, encoding='utf-8'):
            parts = line.strip().split(' ', 1)
            if len(parts) == 2:
                ours[parts[1]] = parts[0]
    hand = {}
    hand_files = []
    owned = set()
    for f in walk_files(RES):
        rel = os.path.relpath(f, BASE)
        if rel in ours and sha1(open(f, 'rb').read()) == ours[rel]:
            owned.add(rel)
        else:
            hand_files.append(f)
            if rel in ours:
                warn('edited by hand, now left alone: ' + rel)
    scan_res_dir(RES, hand_files, hand)
    hand_text = {}  # hand-kept strings' texts
    for f in hand_files:
        if os.sep + 'values' + os.sep in f:
            hand_text.update(re.findall(r'<string name="(\w+)"[^>/]*>([^<]*)</string>', open(f, encoding='utf-8').read()))
    lib = {}
    lib_attr_formats = {}
    aar_dir = next((d for d in AAR_DIRS if os.path.isdir(d)), None)
    if aar_dir:
        for a in sorted(os.listdir(aar_dir)):
            r = os.path.join(aar_dir, a, 'res')
            if os.path.isdir(r) and not a.startswith('monitor-'):
                scan_res_dir(r, walk_files(r), lib, lib_attr_formats)
    else:
        warn('no unpacked AARs found (run mvn generate-sources once): library names are not skipped')

    # sources
    files = []
    for root in SRC_ROOTS:
        if os.path.isdir(root):
            files += [JFile(f) for f in walk_files(root) if f.endswith('.java') and f not in SRC_EXCLUDED]
    index = {}  # FQN -> (JFile, scope)
    for root in CLASS_ROOTS:
        for f in walk_files(root) if os.path.isdir(root) else []:
            if not f.endswith('.java'):
                continue
            jf = next((x for x in files if x.path == f), None) or JFile(f)
            for s in jf.scopes:
                if not s['anon']:
                    index[jf.pkg + '.' + '$'.join(jf.outer_name(s))] = (jf, s)
    for f in files:
        if re.search(r'\b(DataBindingUtil|ViewDataBinding|ViewBinding)\b|\w+Binding\.inflate\(', f.text):
            warn('data/view binding used in ' + os.path.relpath(f.path, BASE))

    def sup(fqn):
        if fqn not in index:
            return None
        jf, s = index[fqn]
        if not s['ext']:
            return None
        return jf.resolve(s['ext'], index) or ('?' + s['ext'])

    def chain(fqn):
        out, seen = [], set()
        while fqn and fqn not in seen:
            seen.add(fqn)
            out.append(fqn)
            fqn = sup(fqn)
        return out

    def family(fqn):
        """Simple name of the first android/library class in the extends chain."""
        for c in chain(fqn):
            if c not in index:
                simple = c.lstrip('?').split('.')[-1].split('$')[-1]
                return LIBRARY_BASES.get(simple, simple)
        return 'View'

    def takes_all(fqn):
        """A view that takes all the height a column offers it: a plain View that sets no size of its own
        (setMeasuredDimension) in its chain, or a class that adds its own children of MATCH_PARENT height (a banner's
        pager, a player's surface)."""
        texts = [index[c][0].text[index[c][1]['body']:index[c][1]['end']] for c in chain(fqn) if c in index]
        return bool(texts) and (family(fqn) == 'View' and not any('setMeasuredDimension(' in x for x in texts) or any(
            re.search(r'addView\([^;]*,\s*[\w.]*MATCH_PARENT\s*\)\s*\)?\s*;', x) for x in texts))

    def concrete(fqn):
        if fqn in KNOWN_IMPL:
            return KNOWN_IMPL[fqn]
        if fqn in index:
            jf, s = index[fqn]
            if s['kind'] == 'interface':
                impls = sorted(k for k, (j2, s2) in index.items()
                               if s2['kind'] == 'class' and not s2['abstract'] and
                               any(j2.resolve(i, index) == fqn for i in s2['impl']))
                if impls:
                    return concrete(impls[0])
                return None
            if s['abstract']:
                p = sup(fqn)
                return concrete(p) if p and not p.startswith('?') else None
        simple = fqn.split('.')[-1]
        if fqn.startswith(('android.widget.', 'android.view.')) and simple in ABSTRACT_ANDROID:
            return 'android.widget.' + ABSTRACT_ANDROID[simple]
        return fqn

    names = {}  # rtype -> {name: first (file, pos)}
    for f in files:
        for m in re.finditer(r'(?<![\w.])R\s*\.\s*([a-z]+)\s*\.\s*(\w+)', f.text):
            names.setdefault(m.group(1), {}).setdefault(m.group(2), (f, m.start()))
    rnames = {}
    for f in files:
        rnames[f.path] = [(m.start(), m.group(1), m.group(2)) for m in
                          re.finditer(r'(?<![\w.])R\s*\.\s*([a-z]+)\s*\.\s*(\w+)', f.text)]

    # layout references
    layout_refs = []  # dict(file, pos, name, scope, main, var, item, textroot)
    for f in files:
        t = f.text
        # views handed to new PopupWindow, by method, and the methods that make them: a popup's layout is as high as
        # its content, as a list item is
        pops = set()
        for m in re.finditer(r'new\s+PopupWindow\s*\(\s*(\w+)', t):
            pops.add((f.method_at(m.start()), m.group(1)))
            pops.update(((c, ''), None) for c in re.findall(r'\b%s\s*=\s*(\w+)\s*\(\s*\)\s*;' % m.group(1), t))
        for p, rt, name in rnames[f.path]:
            if rt != 'layout':
                continue
            st = t[stmt_start(t, p):p]
            q = open_before(t, p)
            call = re.search(r'([\w]+)\s*(<[^<>]*>)?\s*$', t[:q]).group(1) if q > 0 and \
                re.search(r'([\w]+)\s*(<[^<>]*>)?\s*$', t[:q]) else ''
            args = split_args(t, q) if q > 0 else []
            ref = dict(file=f, pos=p, name=name, scope=f.scope_at(p), main=False, var=None, item=False,
                       textroot=False)
            vm = re.search(r'(?:^|[^=!<>])\b(\w+)\s*=(?!=)[^=]*$', st)
            if vm:
                ref['var'] = vm.group(1)
            if call in ('setContentView', 'super', 'this') or re.match(r'\s*return\b', st):
                ref['main'] = True
            if call == 'inflate' and len(args) >= 2 and re.fullmatch(r'\s*(container|viewGroup|parent|root)\s*',
                                                                    t[args[1][0]:args[1][1]] or ''):
                if t[args[1][0]:args[1][1]].strip() == 'container':
                    ref['main'] = True
                else:
                    ref['item'] = True
            if call == 'ArrayAdapter' or call == 'setDropDownViewResource':
                ref['textroot'] = True
            s = ref['scope']
            if s is not None and s['anon'] and s['start'] <= p < s['body']:
                ref['main'] = True
                if 'Adapter' in s['name']:
                    ref['item'] = True
            if call == 'super' and s is not None and s['ext'] and 'Adapter' in s['ext']:
                ref['item'] = True
            if call in ('setLayoutRes', 'showGuideView'):
                ref['main'] = False
            if {(f.method_at(p), ref['var']), (f.method_at(p), None)} & pops:
                ref['item'] = True
            layout_refs.append(ref)

    def scope_layouts(s):
        return [r for r in layout_refs if r['scope'] is s]

    # id references
    layout_views = {}  # layout -> {id: [types]}
    layout_order = {}
    orphans = {}  # top-level class FQN -> {id: [types]}
    looked_up = set()  # (class FQN, id) an orphan class looks up, not only compares
    id_only = set()
    anim_views = {}  # (layout, id) -> 'background'|'src'
    filled = set()  # (layout or class without one, id) of a view whose text the code sets
    placed = {}

    def add_view(layout, vid, typ):
        d = layout_views.setdefault(layout, {})
        d.setdefault(vid, [])
        if typ:
            d[vid].append(typ)

    def var_type(f, var, p):
        pats = [re.compile(r'\b([A-Z][\w.]*)(?:<[^;(){}=]*?>)?\s+' + re.escape(var) + r'\s*[;=,):]'),
                re.compile(r'\b([A-Z][\w.]*)\s+(?:\w+\s*,\s*)+' + re.escape(var) + r'\s*[;,=]')]
        found = sorted((m.start(), m.group(1)) for pat in pats for m in pat.finditer(f.text) if m.group(1) != 'R')
        before = [x for x in found if x[0] < p]
        if before:
            return before[-1][1]
        return found[0][1] if found else None

    def view_tag(f, typ):
        fqn = f.resolve(typ, index) if typ else None
        if not fqn:
            if typ:
                warn('view type %s not resolved in %s' % (typ, os.path.relpath(f.path, BASE)))
            return None
        c = concrete(fqn)
        if c is None:
            warn('no concrete class for view type %s (%s)' % (fqn, os.path.relpath(f.path, BASE)))
            return None
        return c

    for f in files:
        t = f.text
        tops = [s for s in f.top]
        anim_vars = {m.group(1): ('background' if m.group(2) == 'getBackground' else 'src') for m in
                     re.finditer(r'\(\s*AnimationDrawable\s*\)\s*\(?\s*(\w+)\s*\.\s*(getBackground|getDrawable)\s*\(',
                                 t)}
        var_ids = {}
        id_refs = [(p, rt, name) for p, rt, name in rnames[f.path] if rt == 'id']
        is_cmp = lambda p: bool(re.search(r'(\bcase\s+|[=!]=\s*)$', t[max(0, p - 40):p]) or
                                re.match(r'R\s*\.\s*id\s*\.\s*\w+\s*[=!]=', t[p:p + 80]))
        id_refs.sort(key=lambda r: (is_cmp(r[0]), r[0]))
        for p, rt, name in id_refs:
            before = t[max(0, p - 300):p]
            after = t[p:p + 120]
            st = t[stmt_start(t, p):p]
            q = open_before(t, p)
            cm = re.search(r'(\w+)\s*(<[^<>]*>)?\s*$', t[:q]) if q > 0 else None
            call = cm.group(1) if cm else ''
            kind = 'lookup'
            typ = None
            receiver = None
            fills = call == 'setText' or re.match(r'R\s*\.\s*id\s*\.\s*\w+\s*\)\s*\)?\s*\.\s*setText\s*\(', t[p:])
            if re.search(r'(\bcase\s+|[=!]=\s*)$', before) or re.match(r'R\s*\.\s*id\s*\.\s*\w+\s*[=!]=', after):
                kind = 'compare'
                meth = f.method_at(p)
                if meth and meth[0] == 'onCheckedChanged' and 'RadioGroup' in meth[1]:
                    typ = 'RadioButton'
                if re.search(r'getCheckedRadioButtonId\s*\(\s*\)\s*[=!]=\s*$', before):
                    typ = 'RadioButton'
            elif call in ('setTag', 'getTag'):
                id_only.add(name)
                continue
            elif 'Fragment' in st or call in ('add', 'replace'):
                kind = 'container'
                typ = 'FrameLayout'
            elif call == 'check':
                typ = 'RadioButton'
            else:
                if call in ('findViewById', 'getView', 'getViewByPosition', 'requireViewById'):
                    rm = re.search(r'(\w+(?:\s*\(\s*\))?)\s*\.\s*(?:<[^<>]*>\s*)?' + call + r'\s*$', t[:q])
                    receiver = re.sub(r'\s', '', rm.group(1)) if rm else None
                    gm = re.search(r'<\s*([A-Z][\w.]*)\s*>\s*' + call + r'\s*$', t[:q])
                    cast = re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*\(?\s*(?:\w+(?:\s*\(\s*\))?\s*\.\s*)*(?:<[^<>]*>\s*)?'
                                     + call + r'\s*$', t[stmt_start(t, q):q])
                    am = re.search(r'(?:\b([A-Z][\w.]*)(?:<[^=;]*>)?\s+)?(?:this\s*\.\s*)?\b(\w+)\s*=(?!=)\s*'
                                   r'(?:\(\s*[A-Z][\w.]*\s*\)\s*)?[\w.()\s]*$', t[stmt_start(t, q):q])
                    if am:
                        fills = fills or re.search(r'\b%s\s*\.\s*setText\s*\(' % am.group(2), t)
                    if gm:
                        typ = gm.group(1)
                    elif cast:
                        typ = cast.group(1)
                    elif am:
                        typ = am.group(1) or var_type(f, am.group(2), p)
                        var_ids[am.group(2)] = name
                elif call in ('setText', 'setTextColor', 'setHint', 'setTextSize'):
                    typ = 'TextView'
                elif call in ('setImageResource', 'setImageBitmap', 'setImageDrawable', 'setImageURI'):
                    typ = 'ImageView'
                elif call == 'setChecked':
                    typ = 'CheckBox'
            s = f.scope_at(p)
            if kind == 'compare' and name in placed.get(f.path, {}):
                continue
            targets = None
            if receiver and receiver not in ('this', 'getView()', 'getActivity()', 'requireView()',
                                              'requireActivity()', 'getWindow()', 'getDialog()'):
                cands = [r for r in layout_refs if r['file'] is f and r['var'] == receiver]
                prev = [r for r in cands if r['pos'] < p]
                if prev:
                    last = max(prev, key=lambda r: r['pos'])
                    targets = [r for r in prev if r['pos'] == last['pos']]
                elif cands:
                    targets = cands
            sc = s
            while targets is None and sc is not None:
                refs = [r for r in scope_layouts(sc) if not r['textroot']]
                if refs:
                    mains = [r for r in refs if r['main']]
                    if receiver is None or receiver in ('this', 'getView()', 'getActivity()', 'requireView()',
                                                        'requireActivity()', 'getWindow()', 'getDialog()'):
                        targets = mains or refs
                    else:
                        targets = refs
                    if kind in ('compare', 'container') and mains:
                        targets = mains
                sc = sc['parent']
            if kind == 'lookup' and typ is not None:
                tag = view_tag(f, typ)
            elif typ:
                tag = view_tag(f, typ)
            else:
                tag = None
            if targets is None:
                top = s
                while top is not None and top['parent'] is not None:
                    top = top['parent']
                if top is None or top['anon']:
                    id_only.add(name)
                    continue
                fq = f.pkg + '.' + top['name']
                orphans.setdefault(fq, {}).setdefault(name, [])
                if kind != 'compare':
                    looked_up.add((fq, name))
                if fills:
                    filled.add((fq, name))
                if tag:
                    orphans[fq][name].append(tag)
                continue
            for r in targets:
                add_view(r['name'], name, tag)
                if fills:
                    filled.add((r['name'], name))
                layout_order.setdefault(r['name'], {}).setdefault(name, (f.path, p))
            placed.setdefault(f.path, {})[name] = [r['name'] for r in targets]
        for var, how in anim_vars.items():
            vid = var_ids.get(var)
            if vid:
                for lay in placed.get(f.path, {}).get(vid, []):
                    anim_views[(lay, vid)] = how

    # ids of classes without a layout: into the nearest ancestor's layouts, and the layouts of their subclasses
    cls_layouts = {}
    for r in layout_refs:
        s = r['scope']
        if s is not None and not s['anon'] and s['parent'] is None and not r['textroot']:
            cls_layouts.setdefault(r['file'].pkg + '.' + s['name'], []).append(r)
    for fq in sorted(orphans):
        targets = []
        for anc in chain(fq)[1:]:
            if anc in cls_layouts:
                refs = cls_layouts[anc]
                targets = sorted({r['name'] for r in refs if r['main']} or {r['name'] for r in refs})
                break
        for sub in sorted(cls_layouts):
            if fq in chain(sub)[1:]:
                refs = cls_layouts[sub]
                targets += sorted({r['name'] for r in refs if r['main']} or {r['name'] for r in refs})
        for vid, types in sorted(orphans[fq].items()):
            # an id a base class only compares (a click it handles) is no view of its own
            if not targets or (fq, vid) not in looked_up:
                id_only.add(vid)
                continue
            for lay in targets:
                add_view(lay, vid, None)
                if (fq, vid) in filled:
                    filled.add((lay, vid))
                layout_views[lay][vid].extend(types)
                layout_order.setdefault(lay, {}).setdefault(vid, ('~' + fq, 0))

    # ---------------------------------------------------------------- output
    out = {}
    skipped = []

    def exists(rtype, name):
        if name in hand.get(rtype, ()):
            return 'hand'
        if name in lib.get(rtype, ()):
            return 'lib'
        return None

    def view_text(lay, vid):
        """A view's text: the hand-made string text__<layout>__<id>, else 返回 on a back button, else none where the code
        sets it, else its id in words."""
        if exists('string', 'text__%s__%s' % (lay, vid)):
            return '@string/text__%s__%s' % (lay, vid)
        if vid == 'left_image_view' or re.search(r'(^|_)back(_btn)?$', vid):
            return '返回'
        return '' if (lay, vid) in filled else readable(vid)

    def xml_values(body):
        return '<?xml version="1.0" encoding="utf-8"?>\n<!-- Generated by build/gen-res.py; edit the script, not this file. -->\n<resources>\n' + \
            ''.join(body) + '</resources>\n'

    # styleables: attributes from the indices the code reads
    styleables = {}
    class_styleable = {}
    for f in files:
        for m in re.finditer(r'(\w+)\s*=\s*[\w.()]*obtainStyledAttributes\s*\([^;]*?R\s*\.\s*styleable\s*\.\s*(\w+)',
                             f.text):
            var, sty = m.group(1), m.group(2)
            d = styleables.setdefault(sty, {})
            for g in re.finditer(r'(?:(\w+)\s*=\s*(?:\(\s*\w+\s*\)\s*)?)?\b' + re.escape(var) +
                                 r'\s*\.\s*(get\w+)\s*\(\s*(\d+)', f.text):
                idx = int(g.group(3))
                fmt = {'getColor': 'color', 'getColorStateList': 'color', 'getString': 'string',
                       'getText': 'string', 'getBoolean': 'boolean', 'getInt': 'integer', 'getInteger': 'integer',
                       'getFloat': 'float', 'getResourceId': 'reference', 'getDrawable': 'reference',
                       'getLayoutDimension': 'dimension'}.get(g.group(2), 'dimension' if 'Dimension' in g.group(2)
                                                                else 'reference')
                hint = g.group(1) or ''
                use = ''
                if hint and re.search(r'\bset(Text|Title|Hint)\s*\(\s*' + re.escape(hint) + r'\s*[,)]', f.text):
                    use = 'string'
                d.setdefault(idx, []).append((fmt, hint, use))
            top = f.top[0] if f.top else None
            if top:
                class_styleable[f.pkg + '.' + top['name']] = sty
        for m in re.finditer(r'R\s*\.\s*styleable\s*\.\s*(\w+)', f.text):
            if '_' not in m.group(1):
                styleables.setdefault(m.group(1), {})
    for sty in sorted(names.get('styleable', {})):
        if '_' in sty:
            warn('R.styleable.%s (index constant) is not generated; the code reads indices' % sty)
    attr_names = {}  # styleable -> [(name, fmt, kind)]
    body = []
    for sty in sorted(styleables):
        if exists('styleable', sty):
            skipped.append('styleable/' + sty + ' (' + exists('styleable', sty) + ')')
            continue
        d = styleables[sty]
        n = max(d) + 1 if d else 0
        pre = sty[0].lower() + sty[1:]
        lst = []
        for i in range(n):
            reads = d.get(i, [('reference', '', '')])
            fmt = reads[0][0]
            hint = next((h for _, h, _ in reads if h), '')
            uses = {u for _, _, u in reads}
            hint = re.sub(r'^(m|)([A-Z])', r'\2', hint)
            aname = pre + str(i) + (hint[0].upper() + hint[1:] if hint else fmt.capitalize())
            kind = 'drawable'
            hint_words = {w.lower() for w in re.findall(r'[A-Z]?[a-z]+|[A-Z]+(?![a-z])', hint)}
            if fmt == 'reference' and ('string' in uses or hint_words & {'tv', 'txt', 'text', 'title', 'name', 'str'}):
                kind = 'string'
            lst.append((aname, fmt, kind))
        attr_names[sty] = lst
        body.append('    <declare-styleable name="%s">\n' % sty)
        for aname, fmt, kind in lst:
            if aname in lib_attr_formats and fmt not in lib_attr_formats[aname]:
                body.append('        <attr name="%s"/>\n' % aname)
            else:
                body.append('        <attr name="%s" format="%s"/>\n' % (aname, fmt))
        body.append('    </declare-styleable>\n')
    if body:
        out['src/main/res/values/attrs_gen.xml'] = xml_values(body)

    def view_styleable(fqn):
        for c in chain(fqn):
            if c in class_styleable:
                return class_styleable[c]
        return None

    # layouts
    all_containers = set()
    for f in files:
        for p, rt, n in rnames[f.path]:
            if rt == 'id' and ('Fragment' in f.text[stmt_start(f.text, p):p] or
                               re.search(r'\.(add|replace)\s*\(\s*$', f.text[max(0, p - 40):p])):
                all_containers.add(n)
    # views the code handles a click on (case R.id.x, == R.id.x, setOnClickListener), containers it fills itself
    # (addView), and layouts whose root it casts when it inflates them
    clicked, added, cast_roots = set(), set(), set()
    shown = {}  # (layout, id) -> {file: the values its setVisibility calls give it}
    apart = set()
    for f in files:
        t = f.text
        clicked.update(a or b or c for a, b, c in re.findall(
            r'case\s+R\.id\.(\w+)|==\s*R\.id\.(\w+)|R\.id\.(\w+)\s*\)\s*\.\s*setOnClickListener', t))
        sets = [(m.start(), m.group(1), m.group(2)) for m in
                re.finditer(r'R\.id\.(\w+)\s*\)\s*\.\s*setVisibility\(\s*([^;]*?)\s*\)\s*;', t)]
        for var, vid in re.findall(r'(\w+)\s*=\s*(?:\([\w.<>]+\)\s*)?(?:\w+\.)?findViewById\(\s*R\.id\.(\w+)\s*\)', t):
            if re.search(r'\b%s\s*\.\s*setOnClickListener\(' % re.escape(var), t):
                clicked.add(vid)
            sets += [(m.start(), vid, m.group(1)) for m in re.finditer(
                r'\b%s\s*\.\s*setVisibility\(\s*([^;]*?)\s*\)\s*;' % re.escape(var), t)]
            if re.search(r'\b%s\s*\.\s*addView\(' % re.escape(var), t):
                added.add(vid)
        for p, vid, arg in sets:
            for lay in placed.get(f.path, {}).get(vid, ()):
                shown.setdefault((lay, vid), {}).setdefault(f.path, set()).add(arg)
                # a view the code shows as it hides this one, in the same run of statements, stands apart from it
                apart.update((lay, vid, v) for q, v, a in sets if bool(re.search(r'\bVISIBLE$', arg)) !=
                             bool(re.search(r'\bVISIBLE$', a)) and not re.search(r'[{}]', t[min(p, q):max(p, q)]))
        cast_roots.update(re.findall(r'\((?:LinearLayout|RelativeLayout|FrameLayout|ConstraintLayout|ViewGroup)\)'
                                     r'[^;]*?inflate\(\s*R\.layout\.(\w+)', t))
    # a class that casts the root of a layout it is handed (SimpleComponent), and the classes that hand it on
    # (GuideUtils): every layout a call to them names (each side of a ternary) keeps its root too
    casting = {os.path.basename(f.path)[:-5] for f in files if re.search(
        r'\((?:LinearLayout|RelativeLayout|FrameLayout|ConstraintLayout|ViewGroup)\)\s*[\w.]*inflate\(\s*[a-z]\w*\s*,',
        f.text)}
    casting |= {os.path.basename(f.path)[:-5] for f in files for c in list(casting) if re.search(r'new\s+%s\s*\(' % c, f.text)}
    for f in files:
        for c in casting:
            for args in re.findall(r'(?:new\s+%s|\b%s\s*\.\s*\w+)\s*\(([^;]*)' % (c, c), f.text):
                cast_roots.update(re.findall(r'R\.layout\.(\w+)', args))
    GROUPS = ('LinearLayout', 'RelativeLayout', 'FrameLayout', 'ConstraintLayout', 'CardView')
    LISTS = ('RecyclerView', 'ListView', 'GridView')
    gen_layouts = set()
    text_strings = set()
    attr_drawables = set()
    need_frames = False
    uses_ids = set()
    for lay in sorted(names.get('layout', {})):
        if exists('layout', lay):
            skipped.append('layout/' + lay + ' (' + exists('layout', lay) + ')')
            continue
        if lay != lay.lower() or not re.fullmatch(r'[a-z][a-z0-9_]*', lay):
            warn('layout name %s is not a valid file name; not generated' % lay)
            continue
        refs = [r for r in layout_refs if r['name'] == lay]
        textroot = any(r['textroot'] for r in refs)
        item = any(r['item'] for r in refs)
        views = layout_views.get(lay, {})
        order = layout_order.get(lay, {})
        lines = ['<?xml version="1.0" encoding="utf-8"?>\n',
                 '<!-- Generated by build/gen-res.py from the views the code looks up; edit the script, not this file. -->\n']
        if textroot:
            lines.append('<TextView xmlns:android="%s"\n    android:layout_width="match_parent"\n'
                         '    android:layout_height="wrap_content"\n    android:padding="8dp" />\n' % ANDROID_NS)
            out['src/main/res/layout/%s.xml' % lay] = ''.join(lines)
            gen_layouts.add(lay)
            continue
        children = []
        plain = set()
        for vid in sorted(views, key=lambda v: (order.get(v, ('', 0)), v)):
            types = [x for x in views[vid] if x]
            tag = None
            if types:
                counts = {}
                for x in types:
                    counts[x] = counts.get(x, 0) + (0 if x.split('.')[-1] in ('View',) else 1)
                tag = sorted(counts, key=lambda x: (-counts[x], types.index(x)))[0]
            if tag is None or tag == 'android.view.View':
                tag = 'android.widget.TextView'
                plain.add(vid)
            children.append((vid, tag))
            uses_ids.add(vid)
        radio_group = next((v for v, tg in children if family(tg) == 'RadioGroup'), None)
        has_app = False
        body_lines = []
        grouped = []

        def view_xml(vid, tag, indent, more=()):
            nonlocal need_frames, has_app
            fam = family(tag)
            if tag.startswith(('android.widget.', 'android.view.', 'android.webkit.')) and tag.count('.') == 2:
                el, cls = tag.split('.')[-1], None
            elif '$' in tag:
                el, cls = 'view', tag
            else:
                el, cls = tag, None
            a = ['android:id="@+id/%s"' % vid]
            if cls:
                a.insert(0, 'class="%s"' % cls)
            width, height = 'match_parent', 'wrap_content'
            extra = []
            if fam in IMAGE_FAMILY or fam.endswith('ImageView'):
                width = height = '48dp'
                extra.append('android:src="@drawable/%s"' % PLACEHOLDER)
            elif fam in TALL_FAMILY or fam.endswith(('RecyclerView', 'ListView', 'ViewPager', 'Player', 'Calendar',
                                                     'CalendarView', 'Chart', 'VideoView', 'Banner', 'ViewPager2',
                                                     'SurfaceView', 'TextureView', 'VideoSurface')) or takes_all(tag):
                height = '240dp'
            elif fam in ('FrameLayout',) and vid in containers:
                height = '400dp'
            if fam in TEXT_FAMILY:
                text = view_text(lay, vid)
                if text:
                    extra.append('android:text="%s"' % text)
                text_strings.add(vid)
            if fam in EDIT_FAMILY | TEXT_FAMILY and exists('string', 'hint__%s__%s' % (lay, vid)):
                extra.append('android:hint="@string/hint__%s__%s"' % (lay, vid))
            how = anim_views.get((lay, vid))
            if how:
                need_frames = True
                extra = [e for e in extra if not e.startswith('android:src=')] if how == 'src' else extra
                extra.append('android:%s="@drawable/%s"' % ('background' if how == 'background' else 'src', FRAMES))
            sty = view_styleable(tag) if '.' in tag else None
            if sty and sty in attr_names:
                has_app = True
                for aname, fmt, kind in attr_names[sty]:
                    val = {'color': '#FF333333', 'boolean': 'false', 'integer': '0',
                           'float': '0', 'dimension': '14sp'}.get(fmt)
                    hand_text = 'text__%s__%s__%s' % (lay, vid, aname)
                    if fmt in ('string', 'reference') and exists('string', hand_text):
                        val = '@string/' + hand_text
                    elif fmt == 'reference' and kind == 'string':
                        val = '@string/gen_label'
                        text_strings.add('@gen_label')
                    elif fmt == 'reference':
                        val = '@drawable/gen_' + '_'.join(words(re.sub(r'\d+', '', aname, count=1))).lower()
                        attr_drawables.add(val[len('@drawable/'):])
                    if val is not None:
                        extra.append('app:%s="%s"' % (aname, val))
            a += ['android:layout_width="%s"' % width, 'android:layout_height="%s"' % height] + list(more) + extra
            pad = ' ' * indent
            return pad + '<' + el + ('\n' + pad + '    ').join([''] + a) + ' />\n' if el != 'RadioGroup' and \
                not (el == tag and family(tag) == 'RadioGroup') else (el, a, pad)

        containers = all_containers
        radios = [(v, tg) for v, tg in children if family(tg) == 'RadioButton'] if radio_group else []
        # a refresh layout holds the list of its layout (of several, the one the code looks up nearest before it) and
        # its header / footer; an empty container the code handles a click on holds the views its id names (layout_0: tv_0, iv_0), else a
        # TextView with the hand-kept label text__<layout>__<id>
        held = {}
        lists = [i for i, (v, tg) in enumerate(children) if family(tg).endswith(LISTS)]
        for i, (vid, tag) in enumerate(children):
            if tag.endswith('SmartRefreshLayout') and lists:
                j = max((k for k in lists if k < i), default=min(lists))
                if all(children[j] not in h for h in held.values()):
                    held[vid] = [children[j]] + [c for c in children if c[1].endswith(('.ClassicsHeader',
                                                                                       '.ClassicsFooter'))]
        rows = [vid for vid, tag in children if (tag.split('.')[-1] in GROUPS or vid in plain
                                                  and not {w.lower() for w in words(vid)} & KIND_WORDS)
                and (vid in clicked or (lay, vid) in shown) and vid not in added and vid not in containers]
        for k, (vid, tag) in enumerate(children):
            if vid not in rows:
                continue
            found = [(v, tg) for v, tg in children if v not in rows and same_stem(vid, v) and (lay, vid, v) not in apart
                     and family(tg) not in GROUPS + tuple(EDIT_FAMILY) and not family(tg).endswith(LISTS)
                     and (v, tg) not in radios and all((v, tg) not in h for h in held.values())]
            if not found and (vid in plain or vid not in clicked):
                continue
            if vid in plain:
                children[k] = (vid, 'android.widget.LinearLayout')
            held[vid] = found
        inside = {c for h in held.values() for c in h}

        def indented(b):
            return ''.join('    ' + ln if ln else ln for ln in re.split(r'(?<=\n)', b))

        def label_xml(text):
            return '        <TextView\n            android:layout_width="wrap_content"\n' \
                   '            android:layout_height="wrap_content"\n            android:padding="12dp"\n' \
                   '            android:text="%s" />\n' % text

        def holder_xml(vid, tag, x):
            if vid not in held:
                return x
            inner = []
            label = 'text__%s__%s' % (lay, vid)
            stack = family(tag) != 'LinearLayout' and held[vid] and hand_text.get(label)
            if held[vid] and hand_text.get(label):
                # the row's label first; in a layout that does not stack, both in a plain column
                inner.append(label_xml('@string/' + label))
            for k, (v, tg) in enumerate(held[vid]):
                below = ['android:layout_below="@id/%s"' % held[vid][k - 1][0]] \
                    if k and family(tag) == 'RelativeLayout' and not stack else []
                inner.append(view_xml(v, tg, 8, below))
            if stack:
                inner = ['        <LinearLayout\n            android:layout_width="match_parent"\n'
                         '            android:layout_height="wrap_content"\n            android:orientation="vertical">\n'] + \
                    [indented(b) for b in inner] + \
                    ['        </LinearLayout>\n']
            if not inner:
                if not exists('string', label):
                    warn('no hand-kept label %s: the row shows its id in words' % label)
                inner.append(label_xml('@string/' + label if exists('string', label) else readable(vid)))
            el = x.lstrip().split(None, 1)[0][1:]
            vertical = '\n        android:orientation="vertical"' if family(tag) == 'LinearLayout' else ''
            # the code only ever shows it, in each class that inflates its layout or looks up a view it holds
            by = shown.get((lay, vid), {})
            if by and all(by.get(u, {'View.GONE'}) <= {'View.VISIBLE', 'VISIBLE'}
                          for u in set(by) | {r['file'].path for r in refs} |
                          {u for u, ids in placed.items() if any(lay in ids.get(v, ()) for v, _ in held[vid])}):
                vertical += '\n        android:visibility="gone"'
            return x[:-len(' />\n')] + vertical + '>\n' + ''.join(inner) + '    </%s>\n' % el

        for vid, tag in children:
            if (vid, tag) in radios or (vid, tag) in inside:
                continue
            x = holder_xml(vid, tag, view_xml(vid, tag, 4))
            if isinstance(x, tuple):
                el, a, pad = x
                inner = ''.join(view_xml(rv, rt, 8) for rv, rt in (radios if vid == radio_group else []))
                if inner:
                    body_lines.append(pad + '<' + el + ('\n' + pad + '    ').join([''] + a) +
                                      '\n' + pad + '    android:orientation="vertical">\n' + inner +
                                      pad + '</' + el + '>\n')
                else:
                    body_lines.append(pad + '<' + el + ('\n' + pad + '    ').join([''] + a) + ' />\n')
            else:
                body_lines.append(x)
        in_adapter = any('Adapter' in os.path.basename(r['file'].path) or (r['scope'] or {}).get('name', '').endswith(
            ('Adapter', 'Holder')) or 'Adapter' in ((r['scope'] or {}).get('ext') or '') for r in refs)
        root_h = 'wrap_content' if item or in_adapter else 'match_parent'
        ns = ' xmlns:android="%s"%s' % (ANDROID_NS, ('\n    xmlns:app="%s"' % APP_NS) if has_app else '')
        if root_h == 'match_parent' and lay not in cast_roots:
            # a full-screen layout scrolls, below the status bar
            lines.append('<androidx.core.widget.NestedScrollView%s\n    android:layout_width="match_parent"\n'
                         '    android:layout_height="match_parent"\n    android:fillViewport="true"\n'
                         '    android:fitsSystemWindows="true">\n' % ns)
            lines.append('    <LinearLayout\n        android:layout_width="match_parent"\n'
                         '        android:layout_height="wrap_content"\n        android:orientation="vertical">\n')
            lines += [indented(b) for b in body_lines]
            lines.append('    </LinearLayout>\n</androidx.core.widget.NestedScrollView>\n')
        else:
            lines.append('<LinearLayout%s\n    android:layout_width="match_parent"\n'
                         '    android:layout_height="%s"\n    android:orientation="vertical">\n' % (ns, root_h))
            lines += body_lines
            lines.append('</LinearLayout>\n')
        out['src/main/res/layout/%s.xml' % lay] = ''.join(lines)
        gen_layouts.add(lay)

    # ids no layout holds
    all_ids = set(names.get('id', {})) | id_only
    body = []
    for vid in sorted(all_ids):
        if vid in uses_ids or exists('id', vid):
            continue
        body.append('    <item type="id" name="%s"/>\n' % vid)
    if body:
        out['src/main/res/values/ids.xml'] = xml_values(body)

    # strings
    fmt_args = {}
    for f in files:
        t = f.text
        for p, rt, name in rnames[f.path]:
            if rt != 'string':
                continue
            q = open_before(t, p)
            if q <= 0:
                continue
            cm = re.search(r'(\w+)\s*$', t[:q])
            call = cm.group(1) if cm else ''
            n = 0
            if call in ('getString', 'getText'):
                args = split_args(t, q)
                if args and args[0][0] <= p < args[0][1] + 1:
                    n = len(args) - 1
                q2 = open_before(t, q)
                if q2 > 0 and re.search(r'\bformat\s*$', t[:q2]):
                    args2 = split_args(t, q2)
                    for i, (a0, a1) in enumerate(args2):
                        if a0 <= q <= a1:
                            n = max(n, len(args2) - i - 1)
            elif call == 'format':
                args = split_args(t, q)
                for i, (a0, a1) in enumerate(args):
                    if a0 <= p <= a1:
                        n = len(args) - i - 1
            fmt_args[name] = max(fmt_args.get(name, 0), n)
    body = []
    for name in sorted(names.get('string', {})):
        if exists('string', name) or name == 'app_name':
            skipped.append('string/' + name + ' (' + (exists('string', name) or 'hand') + ')')
            continue
        text = readable(name, drop_prefix=False)
        n = fmt_args.get(name, 0)
        if n:
            text += ':' + ''.join(' %%%d$s' % (i + 1) for i in range(n))
        body.append('    <string name="%s">%s</string>\n' % (name, text))
    if '@gen_label' in text_strings and not exists('string', 'gen_label'):
        body.append('    <string name="gen_label">Label</string>\n')
    if body:
        out['src/main/res/values/strings_gen.xml'] = xml_values(body)

    # colors
    body = []
    for name in sorted(names.get('color', {})):
        if exists('color', name):
            skipped.append('color/' + name + ' (' + exists('color', name) + ')')
            continue
        body.append('    <color name="%s">%s</color>\n' % (name, color_value(name)))
    if body:
        out['src/main/res/values/colors_gen.xml'] = xml_values(body)

    # arrays
    body = []
    for name in sorted(names.get('array', {})):
        if exists('array', name):
            skipped.append('array/' + name + ' (' + exists('array', name) + ')')
            continue
        items, integer = array_items(name, files, rnames)
        tag = 'integer-array' if integer else 'string-array'
        body.append('    <%s name="%s">\n%s    </%s>\n' % (tag, name, ''.join(
            '        <item>%s</item>\n' % i for i in items), tag))
    if body:
        out['src/main/res/values/arrays_gen.xml'] = xml_values(body)

    # styles
    body = []
    for name in sorted(names.get('style', {})):
        if exists('style', name):
            skipped.append('style/' + name + ' (' + exists('style', name) + ')')
            continue
        low = name.lower()
        if re.search(r'ani(m|mation)?$', low) or low.endswith('_ani'):
            body.append('    <style name="%s" parent="" />\n' % name)
        elif 'dialog' in low or 'actionsheet' in low or 'sheet' in low:
            items = ['        <item name="windowNoTitle">true</item>\n']
            if 'progress' in low or 'bottom' in low or 'top' in low or 'right' in low or 'sheet' in low:
                items.append('        <item name="android:windowBackground">@android:color/transparent</item>\n')
            body.append('    <style name="%s" parent="Theme.AppCompat.Light.Dialog">\n%s    </style>\n' %
                        (name, ''.join(items)))
        else:
            body.append('    <style name="%s" parent="Theme.AppCompat.Light.NoActionBar" />\n' % name)
    if body:
        out['src/main/res/values/styles_gen.xml'] = xml_values(body)

    # drawables and mipmaps
    anim_drawables = set()
    for f in files:
        for m in re.finditer(r'\(\s*AnimationDrawable\s*\)\s*\(?\s*(\w+)\s*\.\s*(?:getBackground|getDrawable)\s*\(',
                             f.text):
            for g in re.finditer(re.escape(m.group(1)) + r'\s*\.\s*(?:setBackgroundResource|setImageResource)\s*\('
                                 r'\s*R\s*\.\s*drawable\s*\.\s*(\w+)', f.text):
                anim_drawables.add(g.group(1))
    body = []
    for rtype, folder, size in (('drawable', 'drawable', 24), ('mipmap', 'mipmap-xxhdpi', 48)):
        wanted = set(names.get(rtype, {}))
        if rtype == 'drawable':
            wanted.add(PLACEHOLDER)
            wanted.add(PLACEHOLDER + '_2')
            wanted |= attr_drawables
            if need_frames:
                wanted.add(FRAMES)
        for name in sorted(wanted):
            if exists(rtype, name):
                skipped.append('%s/%s (%s)' % (rtype, name, exists(rtype, name)))
                continue
            if not re.fullmatch(r'[a-z][a-z0-9_]*', name):
                if rtype == 'drawable':
                    body.append('    <drawable name="%s">%s</drawable>\n' % (name, color_value(name)))
                else:
                    warn('%s name %s is not a valid file name; not generated' % (rtype, name))
                continue
            if rtype == 'drawable' and (name in anim_drawables or name == FRAMES):
                out['src/main/res/drawable/%s.xml' % name] = (
                    '<?xml version="1.0" encoding="utf-8"?>\n<!-- Generated by build/gen-res.py. -->\n'
                    '<animation-list xmlns:android="%s" android:oneshot="false">\n'
                    '    <item android:drawable="@drawable/%s" android:duration="300" />\n'
                    '    <item android:drawable="@drawable/%s_2" android:duration="300" />\n'
                    '</animation-list>\n' % (ANDROID_NS, PLACEHOLDER, PLACEHOLDER))
                continue
            out['src/main/res/%s/%s.png' % (folder, name)] = png(name, size)
    if body:
        out['src/main/res/values/drawables_gen.xml'] = xml_values(body)

    # anim
    for name in sorted(names.get('anim', {})):
        if exists('anim', name):
            skipped.append('anim/' + name)
            continue
        ws = words(name.lower())
        if 'shake' in ws:
            inner = '    <translate android:duration="80" android:fromXDelta="-6" android:toXDelta="6"\n' \
                    '        android:repeatCount="5" android:repeatMode="reverse" />\n'
        elif 'in' in ws or 'out' in ws:
            side = '-100%p' if 'left' in ws else '100%p'
            frm, to = (side, '0') if 'in' in ws else ('0', side)
            axis = 'Y' if ('bottom' in ws or 'top' in ws) else 'X'
            inner = '    <translate android:duration="300" android:from%sDelta="%s" android:to%sDelta="%s" />\n' % (
                axis, frm, axis, to)
        else:
            inner = '    <alpha android:duration="300" android:fromAlpha="0.0" android:toAlpha="1.0" />\n'
        out['src/main/res/anim/%s.xml' % name] = '<?xml version="1.0" encoding="utf-8"?>\n' \
            '<!-- Generated by build/gen-res.py. -->\n<set xmlns:android="%s">\n%s</set>\n' % (ANDROID_NS, inner)

    # xml
    xml_users = {}
    for f in files:
        for p, rt, name in rnames[f.path]:
            if rt == 'xml':
                xml_users.setdefault(name, set()).add(f.text[max(0, p - 200):p])
    provider = '%s.app.MyDsFileProvider' % PACKAGE in index
    for name in sorted(set(names.get('xml', {})) | ({FILE_PATHS} if provider else set())):
        if exists('xml', name):
            skipped.append('xml/' + name)
            continue
        ctx = ' '.join(xml_users.get(name, ()))
        if 'Preferences' in ctx or 'preference' in name:
            content = '<PreferenceScreen xmlns:android="%s" />\n' % ANDROID_NS
        else:
            content = ('<paths>\n    <files-path name="files" path="." />\n    <cache-path name="cache" path="." />\n'
                       '    <external-path name="external" path="." />\n'
                       '    <external-files-path name="external_files" path="." />\n'
                       '    <external-cache-path name="external_cache" path="." />\n</paths>\n')
        out['src/main/res/xml/%s.xml' % name] = '<?xml version="1.0" encoding="utf-8"?>\n' \
            '<!-- Generated by build/gen-res.py. -->\n' + content

    # other types
    for rtype in sorted(names):
        if rtype not in ('id', 'layout', 'string', 'color', 'array', 'style', 'styleable', 'drawable', 'mipmap',
                         'anim', 'xml', 'dimen', 'integer', 'bool'):
            for name in sorted(names[rtype]):
                if not exists(rtype, name):
                    warn('R.%s.%s: type not handled' % (rtype, name))
    body = []
    for rtype, val in (('dimen', '16dp'), ('integer', '0'), ('bool', 'false')):
        for name in sorted(names.get(rtype, {})):
            if not exists(rtype, name):
                body.append('    <%s name="%s">%s</%s>\n' % (rtype, name, val, rtype))
    if body:
        out['src/main/res/values/values_gen.xml'] = xml_values(body)

    # ---------------------------------------------------------------- manifest
    manifest = open(MANIFEST, encoding='utf-8').read()
    start_mark, end_mark = '<!-- generated activities -->', '<!-- end generated -->'
    outside = re.sub(re.escape(start_mark) + r'.*?' + re.escape(end_mark), '', manifest, flags=re.S)
    declared = set(re.findall(r'android:name="([\w.$]+)"', outside))
    comps = []
    b_prefixes = (PACKAGE + '.', 'com.ixretro.')
    for fq in sorted(index):
        jf, s = index[fq]
        if not fq.startswith(b_prefixes) or jf.path in SRC_EXCLUDED or s['kind'] != 'class' or s['abstract'] or '$' in fq:
            continue
        if not re.search(r'\bpublic\s+(final\s+)?(abstract\s+)?class\s+' + s['name'] + r'\b', jf.text):
            continue
        ch = chain(fq)
        last = ch[-1].lstrip('?').split('.')[-1] if len(ch) > 1 else ''
        unresolved = len(ch) > 1 and (ch[-1].startswith('?') or ch[-1].startswith(PACKAGE + '.'))
        if fq in declared:
            continue
        if last in ACTIVITY_BASES or (unresolved and last.endswith('Activity')):
            comps.append('        <activity android:name="%s" android:exported="false" />\n' % fq)
        elif last in SERVICE_BASES or last.endswith('Service'):
            if fq.endswith('.app.msg.PushService'):
                comps.append('        <service android:name="%s" android:exported="false">\n'
                             '            <intent-filter>\n'
                             '                <action android:name="cn.jiguang.user.service.action" />\n'
                             '            </intent-filter>\n        </service>\n' % fq)
            else:
                comps.append('        <service android:name="%s" android:exported="false" />\n' % fq)
        elif last.endswith('Receiver'):
            warn('broadcast receiver not declared: ' + fq)
    if provider and PACKAGE + '.app.MyDsFileProvider' not in declared:
        comps.append('        <provider\n            android:name="%s.app.MyDsFileProvider"\n'
                     '            android:authorities="com.ds.dsll.fileProvider"\n'
                     '            android:exported="false"\n            android:grantUriPermissions="true">\n'
                     '            <meta-data\n                android:name="android.support.FILE_PROVIDER_PATHS"\n'
                     '                android:resource="@xml/%s" />\n        </provider>\n' % (PACKAGE, FILE_PATHS))
    if 'org.eclipse.paho.android.service.MqttService' not in declared:
        comps.append('        <service android:name="org.eclipse.paho.android.service.MqttService" />\n')
    block = start_mark + '\n' + ''.join(comps) + '        ' + end_mark
    if start_mark in manifest:
        new_manifest = re.sub(re.escape(start_mark) + r'.*?' + re.escape(end_mark), lambda m: block, manifest,
                              flags=re.S)
    else:
        new_manifest = manifest.replace('    </application>', '        ' + block + '\n    </application>', 1)

    # ---------------------------------------------------------------- write
    changed = []
    new_list = {}
    for rel in sorted(out):
        data = out[rel] if isinstance(out[rel], bytes) else out[rel].encode('utf-8')
        path = os.path.join(BASE, rel)
        if os.path.exists(path) and rel not in owned:
            warn('hand-made file in the way, not written: ' + rel)
            continue
        new_list[rel] = sha1(data)
        if not os.path.exists(path) or open(path, 'rb').read() != data:
            changed.append(rel)
            if not check_only:
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as fh:
                    fh.write(data)
    for rel in sorted(owned - set(new_list)):
        changed.append('removed ' + rel)
        if not check_only:
            os.remove(os.path.join(BASE, rel))
    if new_manifest != manifest:
        changed.append(os.path.relpath(MANIFEST, BASE))
        if not check_only:
            open(MANIFEST, 'w', encoding='utf-8').write(new_manifest)
    if not check_only:
        with open(LIST_FILE, 'w', encoding='utf-8') as fh:
            fh.write(''.join('%s %s\n' % (new_list[r], r) for r in sorted(new_list)))
    print('gen-res: %d generated files, %d changed, %d components in the manifest block' %
          (len(new_list), len(changed), len(comps)))
    for s in sorted(set(skipped)):
        print('  skipped (defined elsewhere): ' + s)
    for w in sorted(set(report)):
        print('  note: ' + w)


ARRAY_KNOWN = {  # items whose values the code parses or whose order its comments fix
    'user_type_list': ['All', 'Admin', 'Common', 'Temporary'],
    'duration_hour_array': [str(i) for i in range(24)],
    'duration_minute_array': [str(i * 5) for i in range(12)],
    'dream_timeout_values': ['15', '30', '60', '300', '600', '2147483647'],
    'dream_timeout_entries': ['15 seconds', '30 seconds', '1 minute', '5 minutes', '10 minutes', 'Never'],
}


def array_items(name, files, rnames):
    integer = False
    n = 1
    for f in files:
        t = f.text
        for p, rt, nm in rnames[f.path]:
            if rt != 'array' or nm != name:
                continue
            q = open_before(t, p)
            call = re.search(r'(\w+)\s*$', t[:q]).group(1) if q > 0 and re.search(r'(\w+)\s*$', t[:q]) else ''
            if call in ('getIntArray', 'obtainTypedArray'):
                integer = True
            end = match_close(t, q, '(', ')') if q > 0 else p
            m = re.match(r'\s*\[\s*(\d+)\s*\]', t[end + 1:end + 20])
            if m:
                n = max(n, int(m.group(1)) + 1)
            cases = [int(x) for x in re.findall(r'\bcase\s+(\d+)\s*:', t) if int(x) < 50]
            if cases and re.search(r'\b(position|pos|index|which)\b', t):
                n = max(n, max(cases) + 1)
    if name in ARRAY_KNOWN:
        return ARRAY_KNOWN[name], False
    if integer:
        return [str(i) for i in range(n)], True
    base = readable(re.sub(r'_?(array|list|settings?|entries|values)$', '', name) or name, drop_prefix=False)
    return ['%s %d' % (base, i + 1) for i in range(n)], False


if __name__ == '__main__':
    main()
