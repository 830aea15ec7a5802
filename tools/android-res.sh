#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).
#
#  1. explodes every AAR that maven-dependency-plugin copied to target/android/aar/{main,test}
#  2. puts the AARs' classes.jar (and libs/*.jar) on the class path by extracting them into
#     target/classes (main AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#  3. copies the AARs' res/ folders
#  4. runs Debian's aapt (v1) once: app res + all AAR res (overlays), linked against the API 29
#     framework-res.apk, generating R.java for the app and for every library package, and the
#     binary resource table target/android/resources.ap_ that Robolectric loads.
#
# usage: android-res.sh <basedir> <builddir>
set -euo pipefail

BASE=$(cd "$1" && pwd)
OUT=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
HERE=$(cd "$(dirname "$0")" && pwd)

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-res: needs Debian's 'aapt' and 'android-framework-res' (run tools/install-android-tools.sh)" >&2
  exit 1
fi

AND=$OUT/android
EXP=$AND/exploded
GEN=$OUT/generated-sources/r
rm -rf "$EXP" "$AND/res" "$AND/assets" "$GEN" "$AND/resources.ap_"
mkdir -p "$EXP" "$AND/res" "$GEN" "$AND/assets" "$OUT/classes" "$OUT/test-classes"

unzip_to() { # <zip> <dir>
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"
  else (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$1"); fi
}

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

declare -a LIBS=()
for scope in main test; do
  for aar in "$AND/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$EXP/$name
    mkdir -p "$d"
    unzip_to "$aar" "$d"
    dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip_to "$jar" "$dest"
    done
    if [ "$scope" = main ]; then
      LIBS+=("$name")
      [ -d "$d/assets" ] && cp -r "$d/assets/." "$AND/assets/"
    fi
  done
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

# Library order for aapt: the first -S wins on duplicates, so dependents must precede their
# dependencies. A library's R.txt lists its own and all its dependencies' symbols, so sorting by
# R.txt size (largest first) gives such an order.
declare -a RES_ARGS=(-S "$BASE/src/main/res")
PACKAGES=""
while read -r _ name; do
  d=$EXP/$name
  pkg=$(manifest_package "$d/AndroidManifest.xml")
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$AND/res/$name"
    RES_ARGS+=(-S "$AND/res/$name")
  fi
  # R class for every library whose code may reference one (non-empty R.txt)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then PACKAGES="${PACKAGES:+$PACKAGES:}$pkg"; fi
done < <(for n in "${LIBS[@]}"; do
           echo "$( [ -f "$EXP/$n/R.txt" ] && wc -l < "$EXP/$n/R.txt" || echo 0) $n"
         done | sort -k1,1nr -k2,2)


# app assets last, so they win over library assets
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$AND/assets/"; fi

set -x
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -A "$AND/assets" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  ${PACKAGES:+--extra-packages "$PACKAGES"} \
  -F "$AND/resources.ap_"
