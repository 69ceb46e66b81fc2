#!/usr/bin/env python3
"""Gradle-like closure (highest version wins) of Maven artifacts, reading POMs via mvn.
usage: aarclosure.py [--xml] [--exclude=G[:A]]... G:A:V ...   -> prints G:A:V:packaging lines (compile+runtime scopes),
or with --xml <dependency> elements, each excluding its own transitives (the list is already closed)"""
import os, re, subprocess, sys, xml.etree.ElementTree as ET
M2 = os.path.expanduser('~/.m2/repository')
def path(g, a, v, ext): return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"
def fetch(g, a, v, ext):
    p = path(g, a, v, ext)
    if not os.path.exists(p):
        subprocess.run(['mvn', '-q', '-B', 'dependency:get', f'-Dartifact={g}:{a}:{v}:{ext}', '-Dtransitive=false'],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL, timeout=300)
    return p if os.path.exists(p) else None
def vkey(v):
    return [(0, int(x)) if x.isdigit() else (-1, x) for x in re.split(r'[.\-]', v)]
def pom(g, a, v):
    p = fetch(g, a, v, 'pom')
    if not p: return None, []
    t = ET.parse(p).getroot(); ns = {'m': 'http://maven.apache.org/POM/4.0.0'}
    pk = t.findtext('m:packaging', 'jar', ns)
    props = {e.tag.split('}')[1]: e.text for e in t.findall('m:properties/*', ns)}
    deps = []
    for d in t.findall('m:dependencies/m:dependency', ns):
        f = lambda k, dv=None: (d.findtext('m:' + k, dv, ns) or dv)
        if f('scope', 'compile') not in ('compile', 'runtime') or f('optional') == 'true': continue
        dv = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), f('version', '') or '')
        dv = dv.strip('[]()').split(',')[0]
        deps.append((f('groupId'), f('artifactId'), dv))
    return pk, deps
EXCLUDE = set()
def closure(roots):
    best, queue, seen = {}, list(roots), set()
    while queue:
        g, a, v = queue.pop(0)
        if g in EXCLUDE or f'{g}:{a}' in EXCLUDE: continue
        if (g, a) in best and vkey(best[(g, a)][0]) >= vkey(v): continue
        pk, deps = pom(g, a, v)
        if pk is None: print(f'# no pom: {g}:{a}:{v}', file=sys.stderr); continue
        best[(g, a)] = (v, pk)
        queue.extend(deps)
    return best
if __name__ == '__main__':
    xml = '--xml' in sys.argv
    EXCLUDE.update(x[len('--exclude='):] for x in sys.argv if x.startswith('--exclude='))
    roots = [tuple(x.split(':')[:3]) for x in sys.argv[1:] if not x.startswith('--')]
    for (g, a), (v, pk) in sorted(closure(roots).items()):
        if not xml: print(f'{g}:{a}:{v}:{pk}'); continue
        t = '<type>aar</type>' if pk == 'aar' else ''
        print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}'
              f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
