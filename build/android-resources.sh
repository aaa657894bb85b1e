#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
#  - unpacks the AARs that dependency:copy-dependencies put in target/aar/{main,test}: their classes go into
#    target/classes (test-only ones into target/test-classes), their res/ and assets/ go to aapt;
#  - runs Debian's aapt v1 on the app's res and the AARs' res: R.java for the app (both of its packages) and
#    for each library whose code reads its own R, and the resource apk Robolectric loads;
#  - writes Robolectric's test_config.properties;
#  - copies src/main/java, less the files given as arguments, to target/generated-sources/app.
set -euo pipefail
B=$(cd "$(dirname "$0")/.." && pwd)
T=$B/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aar-unpacked" "$T/android" "$T/generated-sources/r" "$T/generated-sources/app"
mkdir -p "$T/aar-unpacked" "$T/android/assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

res_dirs=()
packages=com.startapp.appbarber
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  dest=$T/test-classes
  [ -f "$T/aar/main/$name.aar" ] && dest=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/android/assets/"
  # support-compat 28 only lends its classes (android.support.v4 for materialloadingprogressbar); its res
  # would clash with androidx core's.
  case $name in *.support-compat-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  fi
done
[ -d "$B/src/main/assets" ] && cp -r "$B/src/main/assets/." "$T/android/assets/"

# The app's res comes first: it overrides the libraries'.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res_dirs[@]}" \
  -A "$T/android/assets" -I "$FRAMEWORK" --extra-packages "$packages" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=br.com.cyletra.appbarber
EOF

mkdir -p "$T/generated-sources/app"
cp -r "$B/src/main/java/." "$T/generated-sources/app/"
for f in $*; do
  [ -n "$f" ] && rm -rf "$T/generated-sources/app/$f"
done
exit 0
