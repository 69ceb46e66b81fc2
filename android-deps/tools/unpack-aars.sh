#!/bin/bash
# target/aar-files/*.aar -> target/aar/<name>/ (res, manifest) and their classes -> target/classes
set -euo pipefail
T=$1
rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$T/aar/$n"; (cd "$T/aar/$n" && unzip -qo "$f")
  [ -f "$T/aar/$n/classes.jar" ] && (cd "$T/classes" && unzip -qo "$T/aar/$n/classes.jar")
  for j in "$T/aar/$n"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && unzip -qo "$j"); done
done
rm -rf "$T/classes/META-INF"
rm -rf "$T/aar-files"   # copy-dependencies never removes stale versions: start afresh next build
python3 "$(dirname "$0")/aapt1-fix-res.py" "$T"/aar/*/res
echo "unpack-aars: $(ls "$T/aar" | wc -l) AARs"
