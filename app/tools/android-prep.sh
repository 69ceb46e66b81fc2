#!/bin/bash
# App module, generate-sources: aapt on the app's res + every AAR's res (unpacked by
# ../android-deps) -> R.java (app + each AAR package), compiled to target/classes,
# and target/aapt/resources.ap_; then test_config.properties for Robolectric.
set -euo pipefail
B=$(cd "$1" && pwd); AAR=$(cd "$2" && pwd)
T=$B/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
SRC=$(cd "$B/../src/main" && pwd)
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing" >&2; exit 1; }
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aapt" "$T/generated-test-resources/aapt/com/android/tools"
RES=(-S "$SRC/res")
# the app's code imports R from these packages too
PKGS=(com.melsanor.app.business com.melsanor.app.business.studycenter com.melsanor.app.common com.melsanor.app.lib.commui com.melsanor.app.push)
for d in "$AAR"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d "$SRC/assets" ] && ASSETS=(-A "$SRC/assets")
rm -rf "$T/generated-sources/r"/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$SRC/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"}
# R as classes, not as a kotlinc source root
find "$T/generated-sources/r" -name R.java > "$T/aapt/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 11 -d "$T/classes" @"$T/aapt/r-sources.txt"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$SRC/AndroidManifest.xml" | head -1)
cat > "$T/generated-test-resources/aapt/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/aapt/resources.ap_
android_merged_manifest=$SRC/AndroidManifest.xml
android_merged_assets=$SRC/assets
android_custom_package=$APP_PKG
P
python3 "$(dirname "$0")/unshade-kae.py" "$T/android/kotlin-android-extensions.jar" "$T/android/kotlin-android-extensions-unshaded.jar"
echo "android-prep: ${#PKGS[@]} AAR packages with res: $EXTRA"
