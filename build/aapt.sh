#!/bin/bash
# Compiles src/main/res with the AARs' resources (Debian's aapt v1) into target/app.ap_ and the R classes,
# and puts the AARs' classes on the class path (target/classes). Run by Maven in generate-sources.
set -e
cd "$(dirname "$0")/.."
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res $T/generated-sources/r; mkdir -p $T/aar-res $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
for a in $T/aar-files/*.aar; do n=$(basename $a .aar); [ -d $T/aars/$n ] || (mkdir -p $T/aars/$n && unzip -qo $a -d $T/aars/$n); done
python3 build/fixres.py $T/aars $T/aar-res src/main/res
ARGS=(); PKGS=()
for d in $T/aar-res/*/; do n=$(basename $d); [ "$n" = _ids ] || ARGS+=(-S "$d"); done
for d in $T/aars/*/; do
  if [ -s "$d/R.txt" ]; then PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)); fi
done
PKGS+=(com.pelranix.autoupdate_library)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $T/aar-res/_ids "${ARGS[@]}" \
  -A src/main/assets -I $FW -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "$EXTRA"
for d in $T/aars/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qqo "$OLDPWD/$j" -x "META-INF/*" >/dev/null 2>&1 || true); done
done
echo "$PWD/$T/classes:$(cat $T/jars-cp.txt)" > $T/cp.txt
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.pelranix.sdmv2\n' \
  "$PWD/$T/app.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
