#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class path, links the resources
# with aapt2 into R classes and target/resources.ap_ (read by Robolectric through test_config.properties),
# and links the sources that are built (src/main/java less build/excluded-sources.txt, and stubs/) into
# target/srcs.
set -euo pipefail
T=$1
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
PKGS=cn.wellalix:butterknife:org.litepal:cn.m.cn

# 1. AAR classes onto the class path, AAR resources compiled once
mkdir -p "$T/classes" "$T/flat"
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] && continue
  mkdir -p "$d"
  unzip -qo "$a" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$d" >/dev/null 2>&1 || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' >/dev/null 2>&1
  [ -d "$d/res" ] && aapt2 compile --dir "$d/res" -o "$T/flat/$(basename "$d").zip"
done

# 2. the app's resources, linked over the libraries' into one R for every package that uses it, the
#    libraries' own packages included (their classes read their resources through their own R)
for m in "$T"/aar/*/AndroidManifest.xml; do
  [ -d "$(dirname "$m")/res" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)"
done
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt2 compile --dir src/main/res -o "$T/app-res.zip"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -o "$T/resources.ap_" --manifest src/main/AndroidManifest.xml -I "$FW" --auto-add-overlay \
  "$T"/flat/*.zip -R "$T/app-res.zip" "${assets[@]}" --java "$T/generated-sources/r" --extra-packages "$PKGS"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=cn.nr19.mbrowser
PROPS

# 3. the sources that are built
rm -rf "$T/srcs" && mkdir -p "$T/srcs"
cp -rs "$PWD/src/main/java/." "$T/srcs/"
if [ -d stubs ]; then cp -rs "$PWD/stubs/." "$T/srcs/"; fi
{ grep -v '^\s*\(#\|$\)' build/excluded-sources.txt || true; } | (cd "$T/srcs" && xargs -r -d '\n' rm -f)
