#!/usr/bin/env python3
"""kotlin-android-extensions (for the shaded kotlin-compiler-embeddable) -> a jar for the plain
kotlin-compiler that kotlin-maven-plugin runs: rewrite org/jetbrains/kotlin/com/intellij -> com/intellij
in every class file's constant pool.  usage: unshade-kae.py IN.jar OUT.jar"""
import struct, sys, zipfile
OLD, NEW = b'org/jetbrains/kotlin/com/intellij/', b'com/intellij/'
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
def fix(b):
    n = struct.unpack('>H', b[8:10])[0]; out = [b[:10]]; i = 10; k = 1
    while k < n:
        tag = b[i]
        if tag == 1:
            ln = struct.unpack('>H', b[i+1:i+3])[0]; s = b[i+3:i+3+ln].replace(OLD, NEW)
            out.append(bytes([1]) + struct.pack('>H', len(s)) + s); i += 3 + ln
        else:
            out.append(b[i:i+1+SIZES[tag]]); i += 1 + SIZES[tag]
        k += 2 if tag in (5, 6) else 1
    out.append(b[i:]); return b''.join(out)
with zipfile.ZipFile(sys.argv[1]) as zin, zipfile.ZipFile(sys.argv[2], 'w', zipfile.ZIP_DEFLATED) as zout:
    for e in zin.infolist():
        d = zin.read(e)
        zout.writestr(e, fix(d) if e.filename.endswith('.class') else d)
