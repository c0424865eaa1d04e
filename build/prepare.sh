#!/usr/bin/env bash
# Build step that Maven can't do for Android: unpacks the AAR dependencies that the dependency
# plugin copied to target/aars, puts their classes on the class path (test-only AARs into
# target/test-classes), and runs aapt for R.java and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"

res=()
packages=()
# $1: the AAR, $2: where its classes go
unpack() {
    local dir="$out/aar/$(basename "$1" .aar)" package skip=()
    unzip -qq -o "$1" -d "$dir"
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
    # androidx AARs carry copies of support classes, and attrs that clash with the support library's
    if [[ $package == androidx.* ]]; then
        skip=('android/support/*')
    else
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$package")
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # unzip exits 11 when an excluded pattern matches nothing
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' "${skip[@]}" 2>/dev/null || [ $? -eq 11 ]; }
    done
    return 0
}

for aar in "$out"/aars/main/*.aar; do
    unpack "$aar" "$out/classes"
done
for aar in "$out"/aars/test/*.aar; do
    [ -f "$out/aars/main/$(basename "$aar")" ] || unpack "$aar" "$out/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -A src/main/assets \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" \
    -F "$out/resources.ap_"
