#!/bin/bash
# Runs in generate-sources (exec-maven-plugin, cwd = project basedir), after
# dependency:copy-dependencies has put every AAR in target/aar-files/.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
done
# AAR classes go into target/classes. AndroidX first, support after (support wins where
# androidx.core re-ships android.support.v4 classes); the support copy of versionedparcelable is skipped.
for d in $T/aar/androidx.* $(ls -d $T/aar/* | grep -v '/androidx\.'); do
  case "$d" in */com.android.support.versionedparcelable-*) continue;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
done
RES=(); PKGS=()
for d in $T/aar/*; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  PKGS+=("$pkg")
  case "$(basename "$d")" in androidx.*) continue;; esac   # AndroidX: classes only, no resources
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$EXTRA"
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/resources.ap_
android_custom_package=com.rennolio.weizhuan
EOP
