#!/usr/bin/env bash
# Takes the classes out of the unpacked AARs and links their resources with the app's by aapt:
# R for the app and for each library package, and the resource package that Robolectric loads.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aars"
mkdir -p "$out/aars" "$out/classes" "$out/assets" "$out/generated-sources/r" "$out/res-config/com/android/tools"
# the icon font that AppUtils.getIcon's code points are drawn with, from Debian's fonts-font-awesome
cp /usr/share/fonts/truetype/font-awesome/fontawesome-webfont.ttf "$out/assets/"
args=(-S "$top/src/main/res")
packages=()
for file in "$out"/aar-files/*.aar; do
  aar="$out/aars/$(basename "$file" .aar)/"
  unzip -qo "$file" -d "$aar"
  # aapt 1 reads ids only in their long form
  [ -d "$aar"res/values ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|' "$aar"res/values/*.xml
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
  done
  [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] && args+=(-S "$aar"res)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" \
  -A "$out/assets" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/res-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$out/assets
android_custom_package=telvovan.yemoney
PROPS
