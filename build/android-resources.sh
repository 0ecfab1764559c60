#!/bin/sh
# Maven's generate-sources step: unpacks the support-library AARs that maven-dependency-plugin copied to
# target/aar (classes into target/classes, res for aapt), makes R with Debian's aapt, packs
# target/resources.ap_ for Robolectric, and builds the JNI replacements of stubs/native into target/native.
set -e
FW=$1
: "${JAVA_INCLUDE:=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")/include}"
T=target
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/native
res=""
pkgs=""
for a in $T/aar/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    (cd "$d" && unzip -qo "../$n.aar" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
  fi
  if [ -f "$d/classes.jar" ]; then
    (cd $T/classes && unzip -qo "../aar/$n/classes.jar" -x "META-INF/*" 2>/dev/null || true)
  fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs:$p"
  fi
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I "$FW" -J $T/generated-sources/r --extra-packages "${pkgs#:}" -F $T/resources.ap_
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$JAVA_INCLUDE" -I"$JAVA_INCLUDE/linux" -o "$T/native/lib$n.so" "$c"
done
