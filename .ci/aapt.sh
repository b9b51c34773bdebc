#!/usr/bin/env bash
# Unpacks the AARs, links the resources with Debian's aapt once per configuration (olo: src/main/res;
# opendining: the src/opendining/res overlay over it), writes R and each configuration's Robolectric settings.
set -euo pipefail
pkg=$1
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/generated-sources/r $T/classes
S=; P=
for a in $T/aar/*.aar; do
  n=${a%.aar}; mkdir -p "$n"; unzip -qo "$a" -d "$n"
  [ -f "$n/classes.jar" ] && unzip -qo "$n/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$n/res" ] && S="$S -S $n/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)"
done
P="$P:$pkg.orderahead"
link() { # $1 configuration, $2 R output folder, rest: resource folders first to last
  local c=$1 r=$2; shift 2
  local res=; for d in "$@"; do res="$res -S $d"; done
  mkdir -p "$r"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res $S \
    -I /usr/share/android-framework-res/framework-res.apk -J "$r" -F $T/resources-$c.ap_ --extra-packages "${P#:}"
  mkdir -p $T/config/$c/com/android/tools
  printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
    "$PWD/$T/resources-$c.ap_" "$PWD/src/main/AndroidManifest.xml" "$pkg" > $T/config/$c/com/android/tools/test_config.properties
}
link olo $T/generated-sources/r src/main/res
link opendining $T/r-opendining src/opendining/res src/main/res
# both configurations must give every resource the same id
diff -r -q $T/generated-sources/r $T/r-opendining >/dev/null || { echo "aapt: the opendining overlay changes resource ids"; exit 1; }
