#!/usr/bin/env python3
"""Rewrite AAR res/ dirs (compiled for aapt2) into what aapt v1 accepts. usage: aapt1-fix-res.py RESDIR..."""
import glob, os, re, sys
dirs = sys.argv[1:]
files = [f for d in dirs for f in glob.glob(os.path.join(d, '*', '*.xml'))]
macro_re = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
macros = {}
for f in files:
    if os.path.basename(os.path.dirname(f)).startswith('values'):
        for n, v in macro_re.findall(open(f, encoding='utf-8').read()):
            macros[n] = v.strip()
def expand(v, depth=0):
    return re.sub(r'@macro/([\w.]+)', lambda m: expand(macros[m.group(1)], depth + 1) if m.group(1) in macros and depth < 20 else m.group(0), v)
for f in files:
    s0 = s = open(f, encoding='utf-8').read()
    kind = os.path.basename(os.path.dirname(f)).split('-')[0]
    if kind == 'values':
        s = macro_re.sub('', s)                                                         # <macro> (aapt2 only)
        s = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', s)  # <id/> shorthand
        s = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)     # format on android: attr
        s = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', s)
        s = re.sub(r'<dimen name="([^"]+)">\s*(-?[\d.]+%p?)\s*</dimen>',                   # dimen given as a fraction
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
    if kind in ('layout', 'xml', 'menu'):
        s = s.replace('="@id/', '="@+id/')                                               # forward @id references
    if macros and '@macro/' in s:
        s = expand(s)
    if s != s0:
        open(f, 'w', encoding='utf-8').write(s)
