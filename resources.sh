#!/bin/bash
# Unpacks each AAR (classes into target/classes), compiles all resources with Debian's aapt
# into R and one resource package, and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
base=$PWD
out=target
mkdir -p $out/classes $out/generated-sources/r $out/test-classes/com/android/tools $out/assets
cp -r src/main/assets/. $out/assets/
res="-S src/main/res"
pkgs=""
for aar in $out/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out/classes -x 'META-INF/*'
  fi
  [ -d "$dir/assets" ] && cp -rn "$dir/assets/." $out/assets/
  if [ -d "$dir/res" ]; then
    res="$res -S $dir/res"
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="$pkgs:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A $out/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r -F $out/resources.ap_ --extra-packages "${pkgs#:}"
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/$out/assets
android_resource_apk=$base/$out/resources.ap_
android_custom_package=teldalio.moview
PROPS
