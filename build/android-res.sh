#!/usr/bin/env bash
# Android's part of the build, run by Maven before compiling: unpacks the AARs that Maven copied
# to target/aars, puts their classes in target/aar-classes, makes their res readable for Debian's
# aapt (aapt1), and runs aapt for R.java (the app's and each library package's) and for the
# resource apk, assets included, that Robolectric loads through test_config.properties.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
classes=$target/aar-classes
gen=$target/generated-sources/r
rm -rf "$aars" "$classes" "$gen"
mkdir -p "$aars" "$classes" "$gen"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        # unzip exits 1 on a warning, such as an empty jar.
        unzip -qq -o "$jar" -d "$classes" || [ $? -eq 1 ]
    done
    if [ -d "$dir/res" ]; then
        # aapt1 refuses <id name="x"/> in values and a format on an android: attr in a declare-styleable.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
            's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g; s#<attr format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(perl -ne 'print $1 and last if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -m -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
    -I "$framework" -A "$root/src/main/assets" -F "$target/resources.ap_" \
    --extra-packages "$extra" -S "$root/src/main/res" "${res[@]}"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.tormevia.oppoeffect.oppocamera
PROPS
