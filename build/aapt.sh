#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the build's classpath
# and makes R (the app's and the libraries') with Debian's aapt.
set -e
T=target
mkdir -p $T/aars $T/classes $T/tmp $T/generated-sources/aapt
RES=(); PKGS=()
for aar in $T/aar-deps/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'
  done
  if [ -d "$d/res" ]; then
    # aapt v1 does not know aapt2's <id> shorthand
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id /<item type="id" /g; s#</id>#</item>#g' {} +
    RES+=(-S "$d/res")
  fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  --extra-packages "$EXTRA" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/aapt -F $T/resources.ap_
