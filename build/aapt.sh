#!/usr/bin/env bash
# generate-sources step: unpacks the AARs that maven-dependency-plugin listed (classes.jar into
# target/classes, test-only ones into target/test-classes), rewrites a copy of their res/ for
# aapt v1 and runs aapt once: R for the app and every library package, and target/hoopoe.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target GEN=target/generated-sources/r W=target/aar
AAPT=${AAPT:-aapt} FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null && [ -f "$FW" ] ||
  { echo "aapt.sh: needs $AAPT and $FW (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f src/main/AndroidManifest.xml ] || { echo "aapt.sh: src/main/AndroidManifest.xml missing" >&2; exit 1; }
rm -rf "$W" "$GEN" && mkdir -p "$W" "$GEN" $T/classes $T/test-classes
main=$(tr ':' '\n' < $T/aars-main.txt) test=$(tr ':' '\n' < $T/aars-test.txt)
res=() pkgs=() i=0
for aar in $test; do
  i=$((i + 1)) d=$W/$i-$(basename "$aar" .aar) out=$T/test-classes
  grep -qxF "$aar" <<< "$main" && out=$T/classes
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = $T/classes ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e '
    s/<id(\s+name="[^"]*")\s*(\/>|>\s*<\/id>)/<item type="id"$1\/>/g;
    s/(<attr\s+name="android:[^"]*")\s+format="[^"]*"/$1/g;
    s/<attr\s+format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$d/AndroidManifest.xml")")
done
app=() && [ -d src/main/res ] && app+=(-S src/main/res)
[ -d src/main/assets ] && app+=(-A src/main/assets)
"$AAPT" package -f -m --auto-add-overlay -J "$GEN" -M src/main/AndroidManifest.xml "${app[@]}" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$FW" -F $T/hoopoe.ap_
